/*
 * Switches between the identities All, Private and Work through the tree menu's change dialog. It
 * checks which groups the tree shows for each identity, and that leaving Work and entering Private
 * or All asks for the password. `choose` and `prompt` drive the dialog and the password form, and
 * `expectIdentity` waits until the tree has been rebuilt. A second test adds a site while Work is
 * chosen and checks that it stays in Work after a server refresh.
 */
package com.dranenix;

import static com.dranenix.Phone.*;
import static com.dranenix.TreeTest.expectChildren;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.lwuit.ComboBox;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Changing the identity from the tree menu (identities listed as All, Private, Work).
 */
public class IdentityTest {
	/**
	 * These are indexes into the identity combo box, which lists the identities in this order.
	 */
	static final int ALL = 0, PRIVATE = 1, WORK = 2;

	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start(null);
	}

	/**
	 * The menu command's name includes the current identity, so the caller must pass the identity
	 * that is in effect now.
	 */
	static void choose(String from, int identity) {
		menu("Change Identity: " + from);
		form("Change Identity");
		all(current(), ComboBox.class, new ArrayList<ComboBox>()).get(0).setSelectedIndex(identity);
		tap("Change");
	}

	static void prompt(String password) {
		form("Login Required");
		field(1).setText(password);
		tap("Confirm");
	}

	/**
	 * The check needs both the tree's title and the renamed menu command, because the title alone
	 * is the same for every identity.
	 */
	static void expectIdentity(final String name) {
		waitFor("the tree of identity " + name, () -> DEMO.equals(current().getTitle())
			&& index(current(), "Change Identity: " + name) >= 0);
	}

	@Test
	public void choosingAnIdentityFiltersTheTreeAndAProtectedOneAsksForThePassword() {
		login(DEMO, DEMO_PW);
		choose("All", WORK);
		expectIdentity("Work");
		expectChildren("Favorites", "Example Mail", "Team Wiki");
		assertTrue(shows("Work"));
		for (String hidden : new String[] {"Finance", "Personal", "(none)", "Form Fill Profiles"})
			assertFalse(hidden, shows(hidden));

		choose("Work", PRIVATE);
		// A wrong password is rejected with a message, and the identity stays Work.
		prompt("not-the-password");
		assertEquals("Invalid password.", answer(true));
		expectIdentity("Work");
		assertFalse(shows("Finance"));

		choose("Work", PRIVATE);
		prompt(DEMO_PW);
		expectIdentity("Private");
		expectChildren("Favorites", "Home Wi-Fi");
		assertTrue(shows("Finance") && shows("Personal") && shows("Form Fill Profiles"));
		assertFalse(shows("Work"));

		// Back to All asks too, as an identity is protected.
		choose("Private", ALL);
		prompt(DEMO_PW);
		expectIdentity("All");
		assertTrue(shows("Work") && shows("Finance"));
		logoff();
	}

	@Test
	public void aSiteAddedWhileAnIdentityIsChosenJoinsIt() {
		login(DEMO, DEMO_PW);
		choose("All", WORK);
		expectIdentity("Work");
		menu("Add Site");
		form("Add Site");
		field(0).setText("Joined Site");
		// Field 1 is the group, so the new site goes into the Work group.
		field(1).setText("Work");
		tap("Add");
		expectIdentity("Work");
		tap("Work");
		expectChildren("Work", "Docs", "Mail", "Joined Site");
		// The server put it into the identity as well.
		menu("Refresh Sites");
		// Dismisses the message that the refresh shows before the tree comes back.
		answer(true);
		tap("Work");
		expectChildren("Work", "Docs", "Mail", "Joined Site");
		choose("Work", ALL);
		prompt(DEMO_PW);
		expectIdentity("All");
		logoff();
	}
}
