/*
 * Opens, adds, updates and deletes sites and secure notes, and edits a site's form fields, as the
 * demo user. Changes are checked again after `relogin`, which logs off, logs in and refreshes the
 * sites so that the tree shows the server's data. On a site form, fields 0 to 5 are the name,
 * group, URL, user name, password and notes. Launch and Browser are checked through the URLs
 * recorded in Phone.browsed.
 */
package com.dranenix;

import static com.dranenix.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.lwuit.CheckBox;
import com.sun.lwuit.TextField;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Opening, adding, updating and deleting sites and notes, and editing form fields, as the demo
 * user. Each test uses its own entries of the seed.
 */
public class SiteTest {
	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start(null);
	}

	/**
	 * Compares from field 0 onwards, so fields after the given texts are not checked.
	 */
	static void assertFields(String... texts) {
		for (int i = 0; i < texts.length; i++)
			assertEquals(texts[i], field(i).getText());
	}

	/**
	 * Showing and hiding change the constraint asynchronously, so the test waits instead of
	 * asserting.
	 */
	static void waitConstraint(final TextField f, final int constraint) {
		waitFor("constraint " + constraint, () -> f.getConstraint() == constraint);
	}

	/**
	 * The right soft key leaves a site form and goes back to the tree.
	 */
	static void back() {
		key(-7);
		form(DEMO);
	}

	@Test
	public void siteFormShowsDecryptedValuesTogglesPasswordAndLaunches() {
		login(DEMO, DEMO_PW);
		open("(none)", "Café Finder");
		form("Café Finder");
		// an account without a group shows an empty group field
		assertFields("Café Finder", "", "https://www.cafe.example.edu/", "démo", "grüße-123",
			"A site without a group, and non-ASCII text.");
		// Field 4 is the password, which starts masked.
		TextField pw = field(4);
		assertEquals(TextField.PASSWORD, pw.getConstraint());
		menu("Show/Hide Password");
		waitConstraint(pw, 0);
		menu("Show/Hide Password");
		waitConstraint(pw, TextField.PASSWORD);
		// Launch passes the site's URL to the phone's browser, which the harness intercepts
		// instead of opening.
		menu("Launch");
		waitFor("the site's URL in the browser", () -> browsed.contains("https://www.cafe.example.edu/"));
		back();
		// With no site open, Browser hands over a fixed default URL.
		menu("Browser");
		waitFor("the default URL in the browser", () -> browsed.contains("http://www.google.com/"));

		open("Personal", "Family Streaming");
		form("Family Streaming");
		menu("Show/Hide Password");
		// A shared site refuses to show its password, and the field stays masked.
		assertEquals("This site was shared with you, so its password cannot be shown.", answer(true));
		assertEquals(TextField.PASSWORD, field(4).getConstraint());
		back();
		logoff();
	}

	@Test
	public void addSiteAndSecureNote() {
		login(DEMO, DEMO_PW);
		menu("Add Site");
		form("Add Site");
		// With every field empty, Add is refused and the form stays open.
		tap("Add");
		assertEquals("You must enter a name.", answer(true));
		form("Add Site");
		// The backslash in the group nests Clubs inside Hobby, which is why the path opened below
		// is Hobby, Clubs.
		String[] site = {"Test Forum", "Hobby\\Clubs", "https://forum.example.org/", "tester", "forum-pw-1", "Club forum"};
		for (int i = 0; i < site.length; i++)
			field(i).setText(site[i]);
		tap("Add");
		form(DEMO);
		open("Hobby", "Clubs");
		find("Test Forum");

		menu("Add Secure Note");
		form("Add Secure Note");
		// A secure note has only three fields (name, group and note text) and no URL.
		assertEquals(3, all(current(), TextField.class, new ArrayList<TextField>()).size());
		assertFalse(shows("URL"));
		field(0).setText("Gym Locker");
		field(1).setText("Hobby\\Clubs");
		field(2).setText("Code 2468");
		tap("Add");
		form(DEMO);
		find("Gym Locker");

		relogin(DEMO, DEMO_PW);
		open("Hobby", "Clubs", "Test Forum");
		form("Test Forum");
		assertFields(site);
		back();
		open("Hobby", "Clubs", "Gym Locker");
		form("Gym Locker");
		assertFields("Gym Locker", "Hobby\\Clubs", "Code 2468");
		assertFalse(shows("URL"));
		back();
		logoff();
	}

	@Test
	public void updateSiteRenamesItAndChangesItsPassword() {
		login(DEMO, DEMO_PW);
		open("Favorites", "Team Wiki");
		form("Team Wiki");
		// The account the form is showing is kept, so the test can check that the update changes
		// the entry itself and does not replace it.
		LPAccount wiki = LPMIDlet.lpa;
		field(0).setText("Team Wiki 2");
		field(4).setText("wiki-pw-88");
		tap("Update");
		form(DEMO);
		find("Team Wiki 2");
		assertFalse(shows("Team Wiki"));
		// the edited entry itself stays in the list
		assertTrue(LPCommon.instance.LPAccounts.contains(wiki));

		relogin(DEMO, DEMO_PW);
		assertFalse(shows("Team Wiki"));
		open("Favorites", "Team Wiki 2");
		form("Team Wiki 2");
		// The group is Work\Docs, although the tree lists the site under Favorites.
		assertFields("Team Wiki 2", "Work\\Docs", "https://wiki.example.org/", "demo", "wiki-pw-88");
		back();
		logoff();
	}

	@Test
	public void deleteSiteAsksFirst() {
		login(DEMO, DEMO_PW);
		// Old Mail Archive is the only entry in Work\Mail\Archive, so deleting it also removes the
		// Archive group.
		open("Work", "Mail", "Archive", "Old Mail Archive");
		form("Old Mail Archive");
		menu("Delete");
		// Answering No keeps the site and its form.
		assertEquals("Are you sure you want to delete this site?", answer(false));
		form("Old Mail Archive");
		menu("Delete");
		answer(true);
		form(DEMO);
		find("Mail");
		assertFalse(shows("Old Mail Archive"));
		assertFalse(shows("Archive"));

		relogin(DEMO, DEMO_PW);
		tap("Work");
		tap("Mail");
		// The tree expands asynchronously, so the test waits until Work\Mail is recorded as open
		// before checking that Archive is gone.
		waitFor("Work\\Mail open", () -> LPMIDlet.currexpanded.containsKey("Work\\Mail"));
		assertFalse(shows("Archive"));
		assertFalse(shows("Old Mail Archive"));
		logoff();
	}

	@Test
	public void editFormFields() {
		login(DEMO, DEMO_PW);
		open("Personal", "Shopping", "Shop Account");
		form("Shop Account");
		menu("Edit Form Fields");
		form("Shop Account - Fields");
		// The fields are the e-mail, the password, its confirmation and a coupon code.
		assertFields("demo@example.com", "shop-pass-9", "shop-pass-9", "SAVE10");
		TextField pw = field(1), confirm = field(2);
		assertEquals(TextField.PASSWORD, pw.getConstraint());
		assertEquals(TextField.PASSWORD, confirm.getConstraint());
		menu("Show/Hide Passwords");
		waitConstraint(pw, 0);
		waitConstraint(confirm, 0);
		menu("Show/Hide Passwords");
		waitConstraint(pw, TextField.PASSWORD);
		waitConstraint(confirm, TextField.PASSWORD);
		field(0).setText("shop@example.com");
		pw.setText("shop-pass-10");
		final CheckBox newsletter = (CheckBox)find("newsletter");
		assertTrue(newsletter.isSelected());
		tap(newsletter);
		waitFor("newsletter unticked", () -> !newsletter.isSelected());
		tap("Update");
		form(DEMO);

		// fields that held the site's user name or password carry the change to it and to
		// like fields with the same old value
		relogin(DEMO, DEMO_PW);
		open("Personal", "Shopping", "Shop Account");
		form("Shop Account");
		// Fields 3 and 4 of the site form, the user name and password, take the new values from
		// the edited fields.
		assertEquals("shop@example.com", field(3).getText());
		assertEquals("shop-pass-10", field(4).getText());
		menu("Edit Form Fields");
		form("Shop Account - Fields");
		assertFields("shop@example.com", "shop-pass-10", "shop-pass-10", "SAVE10");
		assertFalse(((CheckBox)find("newsletter")).isSelected());
		// The right soft key on the fields form goes back to the site form, not to the tree.
		key(-7);
		form("Shop Account");
		back();
		logoff();
	}
}
