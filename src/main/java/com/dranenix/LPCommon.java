/*
 * Holds the platform-independent state and logic of the program. parse_mobile turns an
 * account-list reply into LPAccount, LPFormFill and LPIdentity objects inside a
 * parse_mobile_values. rewritelocalfile writes lists back in the same format, taking the accounts
 * version, prompt flags and trial end from this object's own fields. Binary data travels as byte
 * strings (one char per byte), with hex, UTF-8 and crypto_base64 helpers between the forms.
 * Identity filtering, name sorting, domain extraction and password generation work on the shared
 * lists and on the lazily created random. Network, storage, dialogs, XML and crypto are reached
 * only through the abstract members the subclass supplies.
 */
package com.dranenix;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The program's core, shared by the platform class (LP) that implements the abstract members.
 *
 * The account list (server reply of getaccts.php, also kept as the encrypted offline copy) is
 * "LPAV" + item(accounts version digits) followed by records. item(s) is a 4-char big-endian size
 * and s; a record is a 4-char tag, a 4-char big-endian size and a body of items, in this order:
 * ACCT aid, encname, encgroup, hexurl, username, password, extra, sharedfromaid, fiid, fav, sn,
 * pwprotect, save_all, genpw; ACFL (a field of the ACCT before it) name, type, value, checked,
 * formname, otherfield; FORM ffid, profiletype, pwprotect, encprofilename, then the FORMFIELDS
 * values; FFCF (a custom field of the FORM before it) cfid, text, value, alttext; IDEN iid,
 * enciname, aids, ffids, pwprotect; PRMT the eight prompt settings; TRIA the trial's end in
 * seconds. Flags are "1" or "0", encrypted values are raw byte strings (identity names in
 * crypto_base64 form). A refusal is not a list: <error message="..."/>.
 */
public abstract class LPCommon {
	/**
	 * The string bundles read the language preference through this reference, so it must be set
	 * before the first string is looked up.
	 */
	public static LPCommon instance = null;

	/**
	 * Entries at the same index in these arrays describe one language. The empty first entry is
	 * the choice that ResourceBundle replaces with the phone's locale.
	 */
	public static String[] languagevalues = {"", "de"};
	public static String[] languagevalues2 = {"", "de"};
	public static String[] languagenames2 = {"", "Deutsch"};

	/**
	 * Mirrors the instance fields of the same names, so a parse fills this holder rather than the
	 * live state. The three vectors must be non-null before parse_mobile runs, because it only
	 * adds to them.
	 */
	public static class parse_mobile_values {
		public Vector LPAccounts;
		public Vector LPFormFills;
		public Vector LPIdentities;
		public int accts_version;
		public String trialexp;
		/**
		 * Stays -1 when the list has no TRIA record; otherwise it is the whole days left, rounded
		 * down.
		 */
		public int trial_daysleft;
		public boolean login_site_prompt;
		public boolean edit_site_prompt;
		public boolean edit_sn_prompt;
		public boolean view_pw_prompt;
		public boolean view_ff_prompt;
		public boolean improve;
		public boolean switch_identity_prompt;
		public boolean switch_f_prompt;
		/**
		 * Set only from an <error> element's message attribute; parse_mobile never clears it, so a
		 * reused holder can keep an old message.
		 */
		public String failure_message;
	}

	/**
	 * The server's address, from the "vault.url" setting; this machine by default.
	 */
	public String URLPrefix2 = System.getProperty("vault.url") != null ? System.getProperty("vault.url") : "https://localhost:8443/";
	public String version = "";
	public String username = null;
	/**
	 * The binary form of the SHA-256 of the fixed username followed by the password, which
	 * compare_local_key checks against.
	 */
	public String local_key = null;
	public Hashtable lpdeccache = new Hashtable();
	public boolean useriscbc = true;
	/**
	 * Created on first use by generate_iv or generate_password; pick reads it without checking it.
	 */
	public Random random = null;
	public boolean loggedin = false;
	public boolean disableoffline = false;
	public boolean isadmin = false;
	public String wxsessid = null;
	/**
	 * Seconds as decimal digits; when non-null, rewritelocalfile writes it as the TRIA record.
	 */
	public String trialexp = null;
	/**
	 * Stays -1 until set; process_icons accepts the local icons only when their header carries
	 * this exact number.
	 */
	public int iconsversion = -1;
	public Hashtable icons = new Hashtable();
	public int accts_version = -1;
	/**
	 * null, "" and "0" all mean no identity is chosen, so every account and form is shown.
	 */
	public String curriid = null;
	/**
	 * A cache of the identity whose iid equals curriid, filled on the first lookup that finds it.
	 */
	public LPIdentity currlpi = null;
	public Vector LPAccounts = new Vector();
	public Vector LPFormFills = new Vector();
	public Vector LPIdentities = new Vector();
	public String localdatalocation = null;
	/**
	 * rewritelocalfile writes these eight flags, in this order, as the PRMT record that
	 * parse_mobile reads back.
	 */
	public boolean login_site_prompt = false;
	public boolean edit_site_prompt = false;
	public boolean edit_sn_prompt = false;
	public boolean view_pw_prompt = false;
	public boolean view_ff_prompt = false;
	public boolean improve = false;
	public boolean switch_identity_prompt = false;
	public boolean switch_f_prompt = false;

	/**
	 * These members supply network, storage, dialogs, XML parsing and crypto; the concrete methods
	 * below reach the outside world only through them.
	 */
	public abstract void login(String username, String password, int datalocationchoice);
	public abstract void logout(boolean makerequest);
	public abstract void makerequest(String url, Hashtable postdata, RequestHandler handler);
	public abstract void launchsite(LPAccount lpa);
	public abstract String gs(String key);
	public abstract String getpref(String key);
	public abstract void setpref(String key, String value);
	public abstract boolean localfileexists(String username);
	public abstract String readlocalfile(String username);
	public abstract boolean writelocalfile(String username, String data);
	public abstract boolean deletelocalfile(String username);
	public abstract void alert(String s, boolean inform);
	public abstract boolean confirm(String s, boolean default_choice);
	public abstract void upgrade();
	public abstract void hidestatus();
	public abstract void showstatus(String text);
	public abstract String getapptitlekey();
	public abstract void show_tree(boolean keepsearchexpanded);
	public abstract void close_dialog();
	public abstract void populate_icons();
	public abstract boolean parsexml(String xml, DefaultHandler dh);
	/**
	 * sort_accounts passes true for a raw encrypted name and runs the result through utf8_decode,
	 * so the decrypted text comes back as UTF-8 bytes, one per char.
	 */
	public abstract String lpdec(String s, boolean skip_base64);
	public abstract String lpenc(String s, boolean skip_base64);
	public abstract String SHA256(String s);
	public abstract String fix_username(String u);
	public abstract boolean doicons();

	public void alert(String s) {
		alert(s, false);
	}

	public boolean confirm(String s) {
		return confirm(s, false);
	}

	/**
	 * With peruser set, the preference belongs to the logged-in user.
	 */
	public String getpref(String key, boolean peruser) {
		return getpref(peruser ? username + "." + key : key);
	}

	public void setpref(String key, String value, boolean peruser) {
		setpref(peruser ? username + "." + key : key, value);
	}

	/**
	 * Turns text into a byte string of its UTF-8 bytes: "é" (U+00E9) becomes the two chars 0xC3
	 * 0xA9. If the charset is missing, s is returned unchanged.
	 */
	public String utf8_encode(String s) {
		try {
			return new String(s.getBytes("UTF-8"), "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * The inverse of utf8_encode, so the chars 0xC3 0xA9 become "é".
	 */
	public String utf8_decode(String s) {
		try {
			return new String(s.getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * Only the low 8 bits of each char count, high nibble first: char 0xAB gives "ab", and 0x1234
	 * gives "34".
	 */
	public String bin2hex(String s) {
		StringBuffer sb = new StringBuffer(s.length() * 2);
		for (int i = 0; i < s.length(); i++) {
			sb.append("0123456789abcdef".charAt((s.charAt(i) >> 4) & 15));
			sb.append("0123456789abcdef".charAt(s.charAt(i) & 15));
		}
		return sb.toString();
	}

	public String hex2bin(String s) {
		StringBuffer sb = new StringBuffer(s.length() / 2);
		// Each pair of digits becomes one char, so "6869" gives "hi". An odd trailing digit is
		// dropped, and a non-hex pair throws NumberFormatException.
		for (int i = 0; i + 1 < s.length(); i += 2)
			sb.append((char)Integer.parseInt(s.substring(i, i + 2), 16));
		return sb.toString();
	}

	/**
	 * A CBC value keeps its IV apart: "!" + b64(iv) + "|" + b64(ciphertext).
	 */
	public String crypto_base64_encode(String s) {
		// In a CBC value, char 0 is "!", chars 1 to 16 are the IV, and the ciphertext follows;
		// each part is encoded on its own.
		if (is_cbc(s))
			return "!" + Base64.encode(s.substring(1, 17)) + "|" + Base64.encode(s.substring(17));
		return Base64.encode(s);
	}

	public String crypto_base64_decode(String s) {
		int bar = s.indexOf('|');
		// Only the "!"…"|" form is split. When either part decodes to null the whole result is
		// null; any other input is decoded whole.
		if (s.length() >= 17 && s.charAt(0) == '!' && bar != -1) {
			String iv = Base64.decode(s.substring(1, bar));
			String data = Base64.decode(s.substring(bar + 1));
			return (iv == null || data == null) ? null : "!" + iv + data;
		}
		return Base64.decode(s);
	}

	public boolean is_cbc(String s) {
		// "!" plus a 16-byte IV plus whole 16-byte blocks gives a length of 1 mod 16, at least 33
		// (1+16+16). A plain block ciphertext is a multiple of 16 and never passes.
		return s.length() >= 33 && s.length() % 16 == 1 && s.charAt(0) == '!';
	}

	/**
	 * Uses the same lazily created random as generate_password, giving 16 chars in the range 0 to
	 * 255.
	 */
	public String generate_iv() {
		if (random == null)
			random = new Random();
		StringBuffer iv = new StringBuffer(16);
		for (int i = 0; i < 16; i++)
			iv.append((char)random.nextInt(256));
		return iv.toString();
	}

	/**
	 * The login hash: SHA-256 of the hex user key followed by the password.
	 */
	public String make_lp_hash(String username, String password) {
		// The inner hash, in binary form, is the same value that compare_local_key expects in
		// local_key.
		return SHA256(SHA256(username + password) + password);
	}

	/**
	 * True only for the logged-in user and their password.
	 */
	public boolean compare_local_key(String username, String password) {
		// The username goes through fix_username first, so it is compared in the same form as
		// this.username. With no local key the result is false.
		String u = fix_username(username);
		return local_key != null && u.equals(this.username) && local_key.equals(hex2bin(SHA256(u + password)));
	}

	/**
	 * Unlike String.split, this keeps empty parts and treats sep literally: split("a,,b", ",")
	 * gives {"a", "", "b"}, and split("", ",") gives {""}. sep must be non-empty; an empty one
	 * matches at start forever and the loop never ends.
	 */
	public String[] split(String s, String sep) {
		Vector parts = new Vector();
		int start = 0;
		int pos;
		while ((pos = s.indexOf(sep, start)) != -1) {
			parts.addElement(s.substring(start, pos));
			start = pos + sep.length();
		}
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * Sorts by name, ignoring case; with decrypt set, names still encrypted are decrypted first.
	 */
	public Vector sort_accounts(Vector accts, boolean decrypt) {
		// An insertion sort into a new Vector that leaves the input's order alone but sets name on
		// the accounts it decrypts. The strict < keeps equal names in their input order: "b", "A",
		// "a" become "A", "a", "b".
		Vector sorted = new Vector();
		for (int i = 0; i < accts.size(); i++) {
			LPAccount lpa = (LPAccount)accts.elementAt(i);
			if (decrypt && lpa.needsdecname) {
				lpa.name = utf8_decode(lpdec(lpa.encname, true));
				lpa.needsdecname = false;
			}
			String namelc = lpa.name.toLowerCase();
			int j = sorted.size();
			while (j > 0 && namelc.compareTo(((LPAccount)sorted.elementAt(j - 1)).name.toLowerCase()) < 0)
				j--;
			sorted.insertElementAt(lpa, j);
		}
		return sorted;
	}

	/**
	 * Works like sort_accounts but never decrypts, so every profilename must already be set.
	 */
	public Vector sort_formfills(Vector ffs) {
		Vector sorted = new Vector();
		for (int i = 0; i < ffs.size(); i++) {
			LPFormFill lpff = (LPFormFill)ffs.elementAt(i);
			String namelc = lpff.profilename.toLowerCase();
			int j = sorted.size();
			while (j > 0 && namelc.compareTo(((LPFormFill)sorted.elementAt(j - 1)).profilename.toLowerCase()) < 0)
				j--;
			sorted.insertElementAt(lpff, j);
		}
		return sorted;
	}

	/**
	 * The chosen identity, or null when all are shown.
	 */
	private LPIdentity current_identity() {
		// When no identity matches curriid, currlpi stays null and every item is shown; the search
		// then runs again on the next call. If several identities share the iid, the last one
		// wins.
		if (curriid == null || curriid.equals("") || curriid.equals("0"))
			return null;
		if (currlpi == null) {
			for (int i = 0; i < LPIdentities.size(); i++) {
				LPIdentity lpi = (LPIdentity)LPIdentities.elementAt(i);
				if (lpi.iid.equals(curriid))
					currlpi = lpi;
			}
		}
		return currlpi;
	}

	public boolean check_ident_aid(String aid) {
		LPIdentity lpi = current_identity();
		// Passes when no identity is chosen, or when the aid is in the chosen identity's table.
		return lpi == null || lpi.aidtable.containsKey(aid);
	}

	public boolean check_ident_ffid(String ffid) {
		LPIdentity lpi = current_identity();
		return lpi == null || lpi.ffidtable.containsKey(ffid);
	}

	/**
	 * A new account joins the chosen identity, as the server puts it there.
	 */
	public void add_ident_aid(String aid) {
		// Both the lookup table and the aids string are updated, because check_ident_aid reads the
		// table while rewritelocalfile writes the string.
		LPIdentity lpi = current_identity();
		if (lpi != null) {
			lpi.aidtable.put(aid, "1");
			lpi.aids = lpi.aids.equals("") ? aid : lpi.aids + "," + aid;
		}
	}

	public String getacctsurl() {
		// URLPrefix2 must end in "/", as the default does.
		return URLPrefix2 + "getaccts.php?mobile=1";
	}

	/**
	 * Reads the first four chars as a big-endian number, so the chars 0, 0, 1, 4 give 260. Fewer
	 * than four chars throws StringIndexOutOfBoundsException.
	 */
	public int unserialize_num(String s) {
		return ((s.charAt(0) & 255) << 24) | ((s.charAt(1) & 255) << 16) | ((s.charAt(2) & 255) << 8) | (s.charAt(3) & 255);
	}

	/**
	 * The inverse of unserialize_num: 260 gives the chars 0, 0, 1, 4. Sizes here are never
	 * negative.
	 */
	private static String serialize_num(int n) {
		return "" + (char)((n >>> 24) & 255) + (char)((n >>> 16) & 255) + (char)((n >>> 8) & 255) + (char)(n & 255);
	}

	/**
	 * The encrypted profile values of a FORM record, in their order.
	 */
	private static String[] formfields(LPFormFill f) {
		// The order and the count of 38 must match setformfields' indices and the array size in
		// parse_mobile, or FORM values land in the wrong fields.
		String[] v = {f.profilelanguage, f.title, f.firstname, f.middlename, f.lastname, f.username, f.gender,
			f.birthday, f.ssn, f.company, f.address1, f.address2, f.address3, f.city, f.county, f.state_name, f.zip,
			f.country_name, f.timezone, f.email, f.phone, f.phoneext, f.fax, f.faxext, f.evephone, f.eveext,
			f.mobilephone, f.mobileext, f.ccname, f.ccnum, f.ccstart, f.ccexp, f.cccsc, f.ccissuenum, f.bankname,
			f.bankacctnum, f.bankroutingnum, f.notes};
		return v;
	}

	/**
	 * v needs at least 38 entries.
	 */
	private static void setformfields(LPFormFill f, String[] v) {
		f.profilelanguage = v[0]; f.title = v[1]; f.firstname = v[2]; f.middlename = v[3]; f.lastname = v[4];
		f.username = v[5]; f.gender = v[6]; f.birthday = v[7]; f.ssn = v[8]; f.company = v[9]; f.address1 = v[10];
		f.address2 = v[11]; f.address3 = v[12]; f.city = v[13]; f.county = v[14]; f.state_name = v[15];
		f.zip = v[16]; f.country_name = v[17]; f.timezone = v[18]; f.email = v[19]; f.phone = v[20];
		f.phoneext = v[21]; f.fax = v[22]; f.faxext = v[23]; f.evephone = v[24]; f.eveext = v[25];
		f.mobilephone = v[26]; f.mobileext = v[27]; f.ccname = v[28]; f.ccnum = v[29]; f.ccstart = v[30];
		f.ccexp = v[31]; f.cccsc = v[32]; f.ccissuenum = v[33]; f.bankname = v[34]; f.bankacctnum = v[35];
		f.bankroutingnum = v[36]; f.notes = v[37];
	}

	/**
	 * Reads the next item of body at pos[0] and moves past it.
	 */
	private String next(String body, int[] pos) {
		// pos is a one-element array so the caller's position moves with the read. For size 3 at
		// pos 0, the size comes from chars 0 to 3, pos becomes 7, and chars 4 to 6 are returned.
		int size = unserialize_num(body.substring(pos[0], pos[0] + 4));
		pos[0] += 4 + size;
		return body.substring(pos[0] - size, pos[0]);
	}

	/**
	 * An empty list gives an empty table rather than a key "", and "3,7" gives the keys "3" and
	 * "7".
	 */
	private Hashtable idtable(String ids) {
		Hashtable table = new Hashtable();
		if (!ids.equals("")) {
			String[] parts = split(ids, ",");
			for (int i = 0; i < parts.length; i++)
				table.put(parts[i], "1");
		}
		return table;
	}

	/**
	 * Fills pmv from an account list. False for anything else (a refusal leaves its message in
	 * failure_message) and for a list whose trial has ended.
	 */
	public boolean parse_mobile(String data, final parse_mobile_values pmv) {
		// Only these two are reset, because the trial check below depends on them; pmv's other
		// fields keep what they held.
		pmv.trialexp = null;
		pmv.trial_daysleft = -1;
		if (data == null || !data.startsWith("LPAV")) {
			if (data != null && data.startsWith("<"))
				parsexml(data, new DefaultHandler() {
					public void startElement(String uri, String localName, String qName, Attributes attributes) {
						// Both names are checked because a SAX parser fills localName or qName
						// depending on whether it is namespace aware.
						if (localName.equalsIgnoreCase("error") || qName.equalsIgnoreCase("error"))
							pmv.failure_message = attributes.getValue("message");
					}
				});
			return false;
		}
		try {
			// Reading starts just past "LPAV". The version must be decimal digits, or parseInt
			// throws and the result is false.
			int[] pos = {4};
			pmv.accts_version = Integer.parseInt(next(data, pos));
			LPAccount lpa = null;
			LPFormFill lpff = null;
			while (pos[0] < data.length()) {
				String tag = data.substring(pos[0], pos[0] + 4);
				pos[0] += 4;
				String body = next(data, pos);
				// p restarts at 0 for each record's body. The whole body was already consumed from
				// data, so unknown tags and extra items at the end of a body are skipped.
				int[] p = {0};
				if (tag.equals("ACCT")) {
					// lpa and lpff always hold the latest ACCT and FORM, which later ACFL and FFCF
					// records attach to.
					lpa = new LPAccount();
					lpa.aid = next(body, p);
					lpa.encname = next(body, p);
					lpa.needsdecname = true;
					lpa.encgroup = next(body, p);
					lpa.hexurl = next(body, p);
					lpa.url = hex2bin(lpa.hexurl);
					lpa.username = next(body, p);
					lpa.password = next(body, p);
					lpa.extra = next(body, p);
					lpa.sharedfromaid = next(body, p);
					lpa.fiid = next(body, p);
					lpa.fav = next(body, p).equals("1");
					lpa.sn = next(body, p).equals("1");
					lpa.pwprotect = next(body, p).equals("1");
					lpa.save_all = next(body, p).equals("1");
					lpa.genpw = next(body, p).equals("1");
					lpa.fields = new Vector();
					pmv.LPAccounts.addElement(lpa);
				} else if (tag.equals("ACFL")) {
					LPField lpf = new LPField();
					lpf.name = next(body, p);
					lpf.type = next(body, p);
					lpf.value = next(body, p);
					lpf.checked = next(body, p).equals("1");
					lpf.formname = next(body, p);
					lpf.otherfield = next(body, p).equals("1");
					// An ACFL before any ACCT throws NullPointerException here, which the catch
					// turns into false; an FFCF before any FORM does the same.
					lpa.fields.addElement(lpf);
				} else if (tag.equals("FORM")) {
					lpff = new LPFormFill();
					lpff.ffid = next(body, p);
					lpff.profiletype = next(body, p);
					lpff.pwprotect = next(body, p).equals("1");
					lpff.encprofilename = next(body, p);
					lpff.needsdecprofilename = true;
					// The count of 38 must equal the length of formfields.
					String[] v = new String[38];
					for (int i = 0; i < v.length; i++)
						v[i] = next(body, p);
					setformfields(lpff, v);
					lpff.custom_fields = new Vector();
					pmv.LPFormFills.addElement(lpff);
				} else if (tag.equals("FFCF")) {
					LPCustomField lpcf = new LPCustomField();
					lpcf.cfid = next(body, p);
					lpcf.text = next(body, p);
					lpcf.value = next(body, p);
					lpcf.alttext = next(body, p);
					lpff.custom_fields.addElement(lpcf);
				} else if (tag.equals("IDEN")) {
					LPIdentity lpi = new LPIdentity();
					lpi.iid = next(body, p);
					lpi.enciname = next(body, p);
					lpi.needsdeciname = true;
					lpi.aids = next(body, p);
					lpi.ffids = next(body, p);
					lpi.pwprotect = next(body, p).equals("1");
					lpi.aidtable = idtable(lpi.aids);
					lpi.ffidtable = idtable(lpi.ffids);
					pmv.LPIdentities.addElement(lpi);
				} else if (tag.equals("PRMT")) {
					pmv.login_site_prompt = next(body, p).equals("1");
					pmv.edit_site_prompt = next(body, p).equals("1");
					pmv.edit_sn_prompt = next(body, p).equals("1");
					pmv.view_pw_prompt = next(body, p).equals("1");
					pmv.view_ff_prompt = next(body, p).equals("1");
					pmv.improve = next(body, p).equals("1");
					pmv.switch_identity_prompt = next(body, p).equals("1");
					pmv.switch_f_prompt = next(body, p).equals("1");
				} else if (tag.equals("TRIA")) {
					pmv.trialexp = next(body, p);
				}
			}
			if (pmv.trialexp != null) {
				// The end in seconds becomes milliseconds: an end 25 hours ahead leaves 90000000
				// ms, and 90000000 / 86400000 gives 1 day. An expired trial returns false even
				// though pmv already holds the lists.
				long left = Long.parseLong(pmv.trialexp) * 1000L - new Date().getTime();
				if (left < 0)
					return false;
				pmv.trial_daysleft = (int)(left / 86400000L);
			}
		} catch (RuntimeException e) {
			return false;
		}
		return true;
	}

	private static void item(StringBuffer sb, String s) {
		// A null field is written as an empty item, so after a round trip it reads back as "".
		if (s == null)
			s = "";
		sb.append(serialize_num(s.length()));
		sb.append(s);
	}

	private static void flag(StringBuffer sb, boolean b) {
		// parse_mobile reads a flag as true only when the item equals "1".
		item(sb, b ? "1" : "0");
	}

	/**
	 * The body goes out as one sized item, which is what parse_mobile's next(data, pos) reads
	 * after the tag.
	 */
	private static void record(StringBuffer sb, String tag, StringBuffer body) {
		sb.append(tag);
		item(sb, body.toString());
	}

	/**
	 * Writes the lists back in the account-list format, with the accounts version, trial end and
	 * prompt settings now held, as the user's local copy.
	 */
	public boolean rewritelocalfile(String username, Vector accts, Vector ffs, Vector idents) {
		// Each account is followed by its fields and each form by its custom fields, because
		// parse_mobile attaches those records to the latest parent. Encrypted names are written,
		// not decrypted ones, and every fields and custom_fields vector must be non-null.
		StringBuffer sb = new StringBuffer("LPAV");
		item(sb, String.valueOf(accts_version));
		for (int i = 0; i < accts.size(); i++) {
			LPAccount lpa = (LPAccount)accts.elementAt(i);
			StringBuffer body = new StringBuffer();
			item(body, lpa.aid);
			item(body, lpa.encname);
			item(body, lpa.encgroup);
			item(body, lpa.hexurl);
			item(body, lpa.username);
			item(body, lpa.password);
			item(body, lpa.extra);
			item(body, lpa.sharedfromaid);
			item(body, lpa.fiid);
			flag(body, lpa.fav);
			flag(body, lpa.sn);
			flag(body, lpa.pwprotect);
			flag(body, lpa.save_all);
			flag(body, lpa.genpw);
			record(sb, "ACCT", body);
			for (int j = 0; j < lpa.fields.size(); j++) {
				LPField lpf = (LPField)lpa.fields.elementAt(j);
				body = new StringBuffer();
				item(body, lpf.name);
				item(body, lpf.type);
				item(body, lpf.value);
				flag(body, lpf.checked);
				item(body, lpf.formname);
				flag(body, lpf.otherfield);
				record(sb, "ACFL", body);
			}
		}
		for (int i = 0; i < ffs.size(); i++) {
			LPFormFill lpff = (LPFormFill)ffs.elementAt(i);
			StringBuffer body = new StringBuffer();
			item(body, lpff.ffid);
			item(body, lpff.profiletype);
			flag(body, lpff.pwprotect);
			item(body, lpff.encprofilename);
			String[] v = formfields(lpff);
			for (int j = 0; j < v.length; j++)
				item(body, v[j]);
			record(sb, "FORM", body);
			for (int j = 0; j < lpff.custom_fields.size(); j++) {
				LPCustomField lpcf = (LPCustomField)lpff.custom_fields.elementAt(j);
				body = new StringBuffer();
				item(body, lpcf.cfid);
				item(body, lpcf.text);
				item(body, lpcf.value);
				item(body, lpcf.alttext);
				record(sb, "FFCF", body);
			}
		}
		for (int i = 0; i < idents.size(); i++) {
			LPIdentity lpi = (LPIdentity)idents.elementAt(i);
			StringBuffer body = new StringBuffer();
			item(body, lpi.iid);
			item(body, lpi.enciname);
			item(body, lpi.aids);
			item(body, lpi.ffids);
			flag(body, lpi.pwprotect);
			record(sb, "IDEN", body);
		}
		StringBuffer body = new StringBuffer();
		flag(body, login_site_prompt);
		flag(body, edit_site_prompt);
		flag(body, edit_sn_prompt);
		flag(body, view_pw_prompt);
		flag(body, view_ff_prompt);
		flag(body, improve);
		flag(body, switch_identity_prompt);
		flag(body, switch_f_prompt);
		record(sb, "PRMT", body);
		if (trialexp != null) {
			body = new StringBuffer();
			item(body, trialexp);
			record(sb, "TRIA", body);
		}
		// The result is whatever writelocalfile returns.
		return writelocalfile(username, sb.toString());
	}

	/**
	 * Site icons: the local copy when it has the server's icons version, else from the server.
	 */
	public void process_icons() {
		if (!doicons())
			return;
		IconsHandler ih = new IconsHandler();
		String data = readlocalfile(username + "_icons");
		// The header must carry exactly the current number: with iconsversion 12 the file must
		// start with "iconsversion=12\n".
		if (data != null && data.startsWith("iconsversion=" + iconsversion + "\n"))
			ih.Success(data, true);
		else
			ih.Failure(true);
	}

	/**
	 * The site's domain: the last two labels of the host, three under a short second-level label
	 * of a country ("example.co.uk"); an address in digits stays whole.
	 */
	public String gettld_url(String url) {
		String host = url;
		int i = host.indexOf("://");
		if (i != -1)
			host = host.substring(i + 3);
		for (i = 0; i < host.length() && "/?#".indexOf(host.charAt(i)) == -1; i++)
			;
		// lastIndexOf returns -1 when there is no "@", so +1 keeps the host from its start.
		host = host.substring(host.lastIndexOf('@', i) + 1, i);
		if (host.indexOf(':') != -1)
			host = host.substring(0, host.indexOf(':'));
		String[] parts = split(host.toLowerCase(), ".");
		int n = parts.length;
		if (n <= 2 || parts[n - 1].length() == 0 || Character.isDigit(parts[n - 1].charAt(0)))
			return host.toLowerCase();
		int keep = (parts[n - 1].length() == 2 && parts[n - 2].length() <= 3) ? 3 : 2;
		StringBuffer sb = new StringBuffer(parts[n - keep]);
		for (i = n - keep + 1; i < n; i++)
			sb.append('.').append(parts[i]);
		return sb.toString();
	}

	public boolean is_shared(LPAccount lpa) {
		// null, "" and "0" all mean the account is not shared.
		return lpa.sharedfromaid != null && !lpa.sharedfromaid.equals("") && !lpa.sharedfromaid.equals("0");
	}

	public String fixurl(String url) {
		return url.indexOf("://") == -1 ? "http://" + url : url;
	}

	private char pick(String chars) {
		// chars must be non-empty and random must already exist.
		return chars.charAt(random.nextInt(chars.length()));
	}

	private static String without(String chars, String drop) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < chars.length(); i++)
			if (drop.indexOf(chars.charAt(i)) == -1)
				sb.append(chars.charAt(i));
		return sb.toString();
	}

	/**
	 * A password of the given length from the chosen character types, with at least mindigits
	 * digits and, with requireevery, one of each chosen type where the length allows.
	 */
	public String generate_password(int length, boolean upper, boolean lower, boolean digits, boolean special, int mindigits, boolean avoidambiguous, boolean requireevery) {
		if (random == null)
			random = new Random();
		String ambiguous = avoidambiguous ? "0O1lI" : "";
		String[] sets = {upper ? without("ABCDEFGHIJKLMNOPQRSTUVWXYZ", ambiguous) : "",
			lower ? without("abcdefghijklmnopqrstuvwxyz", ambiguous) : "",
			digits ? without("0123456789", ambiguous) : "",
			special ? without("!@#$%^&*", ambiguous) : ""};
		String all = sets[0] + sets[1] + sets[2] + sets[3];
		if (all.equals(""))
			return "";
		StringBuffer pw = new StringBuffer();
		// The required digits come first, and only when digits are chosen.
		for (int i = 0; digits && i < mindigits; i++)
			pw.append(pick(sets[2]));
		for (int i = 0; requireevery && i < sets.length; i++)
			if (!sets[i].equals("") && (i != 2 || mindigits == 0))
				pw.append(pick(sets[i]));
		// Required chars beyond the length are cut from the end before the shuffle. Length 3 with
		// 2 required digits plus one upper and one lower gives 4 chars, and the lower one is
		// dropped.
		if (pw.length() > length)
			pw.setLength(length);
		while (pw.length() < length)
			pw.append(pick(all));
		// A Fisher–Yates shuffle moves the required chars away from the front.
		for (int i = pw.length() - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			char c = pw.charAt(i);
			pw.setCharAt(i, pw.charAt(j));
			pw.setCharAt(j, c);
		}
		return pw.toString();
	}

	public void askupgrade() {
		// Upgrades only on a yes; the dialog's default choice is no.
		if (confirm(gs("confirmupgrade")))
			upgrade();
	}

	/**
	 * A new session starts without the icons of an earlier one.
	 */
	public void login_state_changed() {
		// A new table replaces the old one, so a holder of the old reference keeps its entries.
		icons = new Hashtable();
	}

	/**
	 * Administrators always get the list from the server, never from the local copy.
	 */
	public boolean adminoverride() {
		return isadmin;
	}
}
