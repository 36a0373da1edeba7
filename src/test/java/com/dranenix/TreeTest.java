/*
 * Drives the running phone client as the demo user and other accounts and checks the site tree it
 * draws: which folders open, in what order their entries appear, what a search leaves visible,
 * what a refresh picks up and which icons entries carry. children reads a folder's entries
 * straight from the component tree, and expectChildren polls it through waitFor because the screen
 * may change after a tap returns. The refresh test uses post and encrypted to change the vault on
 * the same local server over HTTPS, behind the client's back. Each test logs in itself and calls
 * logoff at its end.
 */
package com.dranenix;

import static com.dranenix.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Label;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The site tree of the demo user: groups, favourites, profiles, search, refresh and icons.
 */
public class TreeTest {
	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start(null);
	}

	/** The texts of an open folder's direct entries (its leaves and subfolders), in order. */
	static List<String> children(Label folder) {
		List<String> names = new ArrayList<String>();
		// The folder label and its entry containers share one parent, so only the label's siblings
		// are read; the tests expect an empty list for a closed folder, which is how
		// expectChildren with no entries checks that a folder is shut.
		Container area = folder.getParent();
		for (int i = 0; i < area.getComponentCount(); i++) {
			Component c = area.getComponentAt(i);
			if (c == folder || !(c instanceof Container))
				continue;
			Container entries = (Container)c;
			for (int j = 0; j < entries.getComponentCount(); j++) {
				Component e = entries.getComponentAt(j);
				// A subfolder is itself a container whose first component is its label, so that
				// label's text stands for it; any other entry must be a Label or the cast fails.
				if (e instanceof Container)
					e = ((Container)e).getComponentAt(0);
				names.add(((Label)e).getText());
			}
		}
		return names;
	}

	/** Waits until the folder with this text holds exactly these entries. */
	static void expectChildren(final String folder, String... entries) {
		final List<String> expected = Arrays.asList(entries);
		// Polls instead of checking once, since taps and searches may redraw the tree after they
		// return; the folder is looked up only on the current screen.
		waitFor(folder + " holding " + expected, () -> expected.equals(children(find(current(), folder))));
	}

	static void search(String text) {
		field(0).setText(text);
		tap("Search");
	}

	@Test
	public void groupsNestWithSubgroupsFirstAndFoldersOpenAndClose() {
		login(DEMO, DEMO_PW);
		expectChildren("Favorites", "Example Mail", "Home Wi-Fi", "Team Wiki");
		expectChildren("Form Fill Profiles");
		tap("Form Fill Profiles");
		expectChildren("Form Fill Profiles", "Home", "Visa Card");
		expectChildren("Work");
		tap("Work");
		expectChildren("Work", "Docs", "Mail");
		tap("Mail");
		// Archive, a subgroup, is listed ahead of the site Example Mail, as Docs and Mail came
		// first in Work.
		expectChildren("Mail", "Archive", "Example Mail");
		tap("Archive");
		expectChildren("Archive", "Old Mail Archive");
		// Closing Work must also hide everything opened below it, Mail and Archive included.
		tap("Work");
		expectChildren("Work");
		assertFalse(shows("Mail"));
		assertFalse(shows("Old Mail Archive"));
		logoff();
	}

	@Test
	public void anEmptyVaultSaysNoSitesAvailable() {
		login("new@example.com", "new-pass-2008");
		find("No sites available.");
		assertFalse(shows("Favorites"));
		logoff();
	}

	@Test
	public void searchMatchesNameGroupAndUrlButNeverASecureNotesUrl() {
		login(DEMO, DEMO_PW);
		// "home" is in a site's name, a group and a profile's name; matching groups open.
		search("HOME");
		// Matching ignores case: HOME finds Home Wi-Fi and the Home group, and Favorites keeps
		// only the matching site.
		expectChildren("Favorites", "Home Wi-Fi");
		expectChildren("Personal", "Home");
		expectChildren("Home", "Home Wi-Fi", "Router Admin");
		assertFalse(shows("Work"));
		assertFalse(shows("Shopping"));
		tap("Form Fill Profiles");
		// The profiles folder opened during a search shows only the matching profile, not Visa
		// Card.
		expectChildren("Form Fill Profiles", "Home");
		search("finance");
		expectChildren("Finance", "Bank of Example");
		assertFalse(shows("Personal"));
		search("router.example");
		expectChildren("Home", "Router Admin");
		assertFalse(shows("Form Fill Profiles"));
		search("visa");
		// A match on a profile alone shows the profiles folder, hides unmatched groups and is not
		// reported as no match.
		find("Form Fill Profiles");
		assertFalse(shows("Personal"));
		assertFalse(shows("No sites match your search."));
		// The secure note's URL is http://sn; nothing else holds that text.
		search("http://sn");
		find("No sites match your search.");
		assertFalse(shows("Home Wi-Fi"));
		tap("Clear");
		logoff();
	}

	@Test
	public void clearAndTheBackKeyEndASearch() {
		login(DEMO, DEMO_PW);
		search("finance");
		expectChildren("Finance", "Bank of Example");
		tap("Clear");
		find("Work");
		assertEquals("", field(0).getText());
		search("finance");
		expectChildren("Finance", "Bank of Example");
		// key(-7) must end the search just as Clear does: the full tree returns and the search
		// field is emptied.
		key(-7);
		find("Work");
		assertEquals("", field(0).getText());
		logoff();
	}

	@Test
	public void refreshShowsASiteAddedOnTheServerMeanwhile() throws Exception {
		login(DEMO, DEMO_PW);
		// A second session (another client of the same vault) adds a site in a new group.
		String reply = post("login.php", "xml=2&username=" + DEMO + "&hash="
			+ LPCommon.instance.make_lp_hash(DEMO, DEMO_PW));
		// Pulls the sessionid attribute out of the XML reply; if the reply has none, replaceAll
		// returns it unchanged and the whole reply is sent as the id.
		String sid = reply.replaceAll("(?s).*sessionid=\"([^\"]*)\".*", "$1");
		post("show.php", "wxsessid=" + sid + "&aid=0&url=" + LPCommon.instance.bin2hex("https://new.example.com/")
			+ "&name=" + encrypted("Added Elsewhere") + "&grouping=" + encrypted("Elsewhere"));
		// The running client learns of the new site only when Refresh Sites, confirmed through
		// answer(true), reloads the list.
		assertFalse(shows("Elsewhere"));
		menu("Refresh Sites");
		answer(true);
		tap("Elsewhere");
		expectChildren("Elsewhere", "Added Elsewhere");
		logoff();
	}

	static String encrypted(String text) throws Exception {
		// URL-encoding is needed because Base64 output may hold +, / and =, which carry other
		// meanings in a form body.
		return URLEncoder.encode(LPCommon.instance.crypto_base64_encode(LPCommon.instance.lpenc(text, true)), "UTF-8");
	}

	static String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection)new URL("https://localhost:" + server.getPort() + "/" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			// ISO-8859-1 turns each character below 256 into one byte, so hex and URL-encoded text
			// pass unchanged.
			os.write(form.getBytes("ISO-8859-1"));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;)
				out.write(b, 0, n);
		}
		String reply = out.toString("ISO-8859-1");
		// A reply that starts with an error element fails the test, with the reply itself as the
		// message.
		assertFalse(reply, reply.startsWith("<error"));
		return reply;
	}

	@Test
	public void sitesWhoseDomainHasAnIconShowIt() {
		login(DEMO, DEMO_PW);
		final Label mail = find("Example Mail");
		final Label note = find("Home Wi-Fi");
		final Label wiki = find("Team Wiki");
		// The secure note has no domain, so it keeps the blank icon.
		waitFor("the icons", () -> mail.getIcon() != note.getIcon() && wiki.getIcon() != note.getIcon());
		assertNotSame(mail.getIcon(), wiki.getIcon());
		tap("Work");
		tap("Mail");
		expectChildren("Mail", "Archive", "Example Mail");
		// The same site shown again inside Mail must get the very same Image object; the lookup is
		// scoped to Mail's area so the Favorites entry is not found instead.
		assertSame(mail.getIcon(), find(find("Mail").getParent(), "Example Mail").getIcon());
		logoff();
	}
}
