package com.dranenix.lpsymbian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dranenix.AES;
import com.dranenix.Base64;
import com.dranenix.LPAccount;
import com.dranenix.LPCommon;
import com.dranenix.LPCustomField;
import com.dranenix.LPField;
import com.dranenix.LPFormFill;
import com.dranenix.LPIdentity;
import com.dranenix.Phone;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The core rules the screens rest on, on the program's own LPCommon as the start class set it up.
 */
public class LPCommonTest {
	static LP lp;

	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start(null);
		lp = LP.instance;
	}

	static LPCommon.parse_mobile_values values() {
		LPCommon.parse_mobile_values pmv = new LPCommon.parse_mobile_values();
		pmv.LPAccounts = new Vector();
		pmv.LPFormFills = new Vector();
		pmv.LPIdentities = new Vector();
		pmv.accts_version = -1;
		return pmv;
	}

	static LPCommon.parse_mobile_values parsed(String data) {
		LPCommon.parse_mobile_values pmv = values();
		assertTrue(lp.parse_mobile(data, pmv));
		return pmv;
	}

	/** Everything parse_mobile gave, as text. */
	static String describe(LPCommon.parse_mobile_values pmv) {
		StringBuffer sb = new StringBuffer(pmv.accts_version + " " + pmv.trialexp + " " + pmv.login_site_prompt
			+ pmv.edit_site_prompt + pmv.edit_sn_prompt + pmv.view_pw_prompt + pmv.view_ff_prompt + pmv.improve
			+ pmv.switch_identity_prompt + pmv.switch_f_prompt);
		for (int i = 0; i < pmv.LPAccounts.size(); i++) {
			LPAccount a = (LPAccount)pmv.LPAccounts.elementAt(i);
			sb.append("\nA " + a.aid + a.encname + a.encgroup + a.url + a.username + a.password + a.extra
				+ a.sharedfromaid + a.fiid + a.fav + a.sn + a.pwprotect + a.save_all + a.genpw);
			for (int j = 0; j < a.fields.size(); j++) {
				LPField f = (LPField)a.fields.elementAt(j);
				sb.append("\n F " + f.name + f.type + f.value + f.checked + f.formname + f.otherfield);
			}
		}
		for (int i = 0; i < pmv.LPFormFills.size(); i++) {
			LPFormFill f = (LPFormFill)pmv.LPFormFills.elementAt(i);
			sb.append("\nP " + f.ffid + f.profiletype + f.pwprotect + f.encprofilename + f.firstname + f.ccnum + f.notes);
			for (int j = 0; j < f.custom_fields.size(); j++) {
				LPCustomField c = (LPCustomField)f.custom_fields.elementAt(j);
				sb.append("\n C " + c.cfid + c.text + c.value + c.alttext);
			}
		}
		for (int i = 0; i < pmv.LPIdentities.size(); i++) {
			LPIdentity d = (LPIdentity)pmv.LPIdentities.elementAt(i);
			sb.append("\nI " + d.iid + d.enciname + d.aids + d.ffids + d.pwprotect + d.aidtable.keySet() + d.ffidtable.keySet());
		}
		return sb.toString();
	}

	@Test
	public void theAccountListSurvivesTheRewriteOfTheLocalCopy() {
		Phone.login(Phone.DEMO, Phone.DEMO_PW);
		Phone.waitFor("the local copy", new Phone.Check() {
			public boolean ok() {
				return lp.readlocalfile(lp.username) != null;
			}
		});
		LPCommon.parse_mobile_values server = parsed(lp.readlocalfile(lp.username));
		assertTrue(server.LPAccounts.size() > 5 && server.LPFormFills.size() == 2 && server.LPIdentities.size() == 2);
		lp.edit_site_prompt = lp.view_pw_prompt = lp.improve = lp.switch_f_prompt = true;
		assertTrue(lp.rewritelocalfile(lp.username, server.LPAccounts, server.LPFormFills, server.LPIdentities));
		LPCommon.parse_mobile_values local = parsed(lp.readlocalfile(lp.username));
		server.edit_site_prompt = server.view_pw_prompt = server.improve = server.switch_f_prompt = true;
		assertEquals(describe(server), describe(local));
		Phone.logoff();
	}

	@Test
	public void parseMobileRefusesAnEndedTrialAndAnythingElse() {
		lp.set_local_key("rules@example.com", "pw");
		lp.username = "rules@example.com";
		long now = System.currentTimeMillis() / 1000;
		Vector none = new Vector();
		lp.trialexp = String.valueOf(now + 3 * 86400 + 3600);
		lp.rewritelocalfile(lp.username, none, none, none);
		assertEquals(3, parsed(lp.readlocalfile(lp.username)).trial_daysleft);

		lp.trialexp = String.valueOf(now - 60);
		lp.rewritelocalfile(lp.username, none, none, none);
		LPCommon.parse_mobile_values pmv = values();
		assertFalse(lp.parse_mobile(lp.readlocalfile(lp.username), pmv));
		assertEquals(lp.trialexp, pmv.trialexp);

		lp.trialexp = null;
		lp.rewritelocalfile(lp.username, none, none, none);
		assertEquals(-1, parsed(lp.readlocalfile(lp.username)).trial_daysleft);

		pmv = values();
		assertFalse(lp.parse_mobile("<error message=\"Your session has ended.\"/>", pmv));
		assertEquals("Your session has ended.", pmv.failure_message);
		assertFalse(lp.parse_mobile("LPAV\0\0\0\u00091", values()));
		assertFalse(lp.parse_mobile("not a list", values()));
	}

	@Test
	public void encryptionRoundTripsAndTheBundledAESGivesThePlatformsBytes() {
		lp.set_local_key("Rules@Example.com", "pw");
		String text = lp.utf8_encode("grüße, 日本");
		for (int cbc = 0; cbc < 2; cbc++) {
			lp.useriscbc = cbc == 1;
			String raw = lp.lpenc(text, true);
			assertEquals(lp.useriscbc, lp.is_cbc(raw));
			assertEquals(text, lp.lpdec(raw, true));
			assertEquals(text, lp.lpdec(lp.lpenc(text, false), false));

			AES.O o = new AES.O();
			o.pass = lp.local_key + (lp.useriscbc ? raw.substring(1, 17) : "");
			o.datastr = text;
			o.mode = lp.useriscbc ? "cbc" : "ecb";
			o.bits = 256;
			String ciphertext = lp.useriscbc ? raw.substring(17) : raw;
			assertEquals(ciphertext, AES.Encrypt(o));
			o.datastr = null;
			o.data = new int[ciphertext.length()];
			for (int i = 0; i < o.data.length; i++)
				o.data[i] = ciphertext.charAt(i);
			assertEquals(text, AES.Decrypt(o, true));
		}
		lp.useriscbc = true;
	}

	@Test
	public void cryptoBase64KeepsTheIvOfACbcValueApart() {
		lp.set_local_key("rules@example.com", "pw");
		String raw = lp.lpenc("secret", true);
		String encoded = lp.crypto_base64_encode(raw);
		assertEquals("!" + Base64.encode(raw.substring(1, 17)) + "|" + Base64.encode(raw.substring(17)), encoded);
		assertEquals(raw, lp.crypto_base64_decode(encoded));
		String plain = "\u0001not cbc\u00ff";
		assertEquals(Base64.encode(plain), lp.crypto_base64_encode(plain));
		assertEquals(plain, lp.crypto_base64_decode(lp.crypto_base64_encode(plain)));
		assertNull(lp.crypto_base64_decode("!AAAA|not base64"));
	}

	static int count(String s, String chars) {
		int n = 0;
		for (int i = 0; i < s.length(); i++)
			if (chars.indexOf(s.charAt(i)) != -1)
				n++;
		return n;
	}

	@Test
	public void generatedPasswordsHonourEveryOption() {
		String upper = "ABCDEFGHIJKLMNOPQRSTUVWXYZ", lower = "abcdefghijklmnopqrstuvwxyz", digits = "0123456789";
		for (int i = 0; i < 200; i++) {
			String pw = lp.generate_password(12, true, false, false, false, 0, false, false);
			assertEquals(12, count(pw, upper));
			pw = lp.generate_password(9, false, true, true, false, 6, false, false);
			assertEquals(9, count(pw, lower + digits));
			assertTrue(pw, count(pw, digits) >= 6);
			pw = lp.generate_password(4, true, true, true, true, 1, false, true);
			assertEquals(pw, 4, pw.length());
			assertTrue(pw, count(pw, upper) == 1 && count(pw, lower) == 1 && count(pw, digits) == 1);
			pw = lp.generate_password(30, true, true, true, false, 0, true, false);
			assertEquals(pw, 0, count(pw, "0O1lI"));
		}
		assertEquals("", lp.generate_password(8, false, false, false, false, 0, false, true));
	}

	@Test
	public void identitiesFilterAccountsAndTakeNewOnes() {
		LPIdentity work = new LPIdentity();
		work.iid = "7";
		work.aids = "1";
		work.aidtable = new Hashtable();
		work.aidtable.put("1", "1");
		work.ffidtable = new Hashtable();
		work.ffidtable.put("f1", "1");
		lp.LPIdentities = new Vector();
		lp.LPIdentities.addElement(work);
		lp.currlpi = null;
		for (String all : new String[] {null, "", "0"}) {
			lp.curriid = all;
			assertTrue(lp.check_ident_aid("2") && lp.check_ident_ffid("f2"));
		}
		lp.curriid = "7";
		assertTrue(lp.check_ident_aid("1") && lp.check_ident_ffid("f1"));
		assertFalse(lp.check_ident_aid("2") || lp.check_ident_ffid("f2"));
		lp.add_ident_aid("3");
		assertTrue(lp.check_ident_aid("3"));
		assertEquals("1,3", work.aids);
		lp.curriid = null;
		lp.currlpi = null;
	}

	@Test
	public void onlyTheLoggedInUsersPasswordPassesTheSecurityPrompt() {
		lp.set_local_key("rules@example.com", "right");
		lp.username = "rules@example.com";
		assertTrue(lp.compare_local_key(" Rules@Example.com", "right"));
		assertFalse(lp.compare_local_key("rules@example.com", "wrong"));
		assertFalse(lp.compare_local_key("other@example.com", "right"));
		assertNotNull(lp.local_key);
	}
}
