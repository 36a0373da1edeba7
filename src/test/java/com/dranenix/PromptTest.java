/*
 * Covers a user whose server settings ask for the password again. Opening a site, showing its
 * password, opening a secure note and changing identity each show the Login Required form first.
 * The tests check both cancelling and confirming that form. `prompt` enters a password and
 * confirms, and `cancelPrompt` taps Cancel.
 */
package com.dranenix;

import static com.dranenix.Phone.*;
import static org.junit.Assert.assertEquals;

import com.sun.lwuit.ComboBox;
import com.sun.lwuit.TextField;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The security re-prompt for a user whose server prompt settings are on.
 */
public class PromptTest {
	static final String USER = "prompt@example.com";
	static final String PW = "prompt-pass-2008";

	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start(null);
	}

	static void prompt(String password) {
		form("Login Required");
		field(1).setText(password);
		tap("Confirm");
	}

	static void cancelPrompt() {
		form("Login Required");
		tap("Cancel");
	}

	@Test
	public void openingASiteAndShowingItsPasswordAskAgain() {
		login(USER, PW);
		tap("Example Mail");
		// Cancelling leaves the site unopened and returns to the tree.
		cancelPrompt();
		form(USER);
		// Leaving the prompt for the preferences cancels it too.
		tap("Example Mail");
		form("Login Required");
		menu("Preferences");
		form("Preferences");
		tap("Cancel");
		form(USER);
		// Still the tree: the site is there to open again.
		tap("Example Mail");
		prompt(PW);
		form("Example Mail");
		final TextField password = field(4);
		// Showing the password asks again even though the site form is already open.
		menu("Show/Hide Password");
		cancelPrompt();
		form("Example Mail");
		menu("Show/Hide Password");
		form("Login Required");
		// The field stays masked while the prompt is open.
		assertEquals(TextField.PASSWORD, password.getConstraint());
		prompt(PW);
		// A constraint of 0 means the field shows plain text.
		waitFor("the password shown", () -> password.getConstraint() == 0);
		assertEquals("prompt-mail-pw", password.getText());
		key(-7);
		form(USER);
		logoff();
	}

	@Test
	public void openingASecureNoteAndChangingIdentityAskAgain() {
		login(USER, PW);
		tap("(none)");
		tap("Locker Code");
		prompt(PW);
		form("Locker Code");
		assertEquals("4711", field(2).getText());
		key(-7);
		form(USER);

		// This user is asked even when changing identity away from All.
		menu("Change Identity: All");
		form("Change Identity");
		identities().setSelectedIndex(1);
		tap("Change");
		cancelPrompt();
		form(USER);
		menu("Change Identity: All");
		form("Change Identity");
		// A cancelled change keeps All selected.
		assertEquals(0, identities().getSelectedIndex());
		identities().setSelectedIndex(1);
		tap("Change");
		prompt(PW);
		// For this user, index 1 is the identity "Everything", and going back to All asks as well.
		waitFor("identity Everything", () -> index(current(), "Change Identity: Everything") >= 0);

		menu("Change Identity: Everything");
		form("Change Identity");
		identities().setSelectedIndex(0);
		tap("Change");
		prompt(PW);
		waitFor("identity All", () -> index(current(), "Change Identity: All") >= 0);
		logoff();
	}

	static ComboBox identities() {
		return all(current(), ComboBox.class, new ArrayList<ComboBox>()).get(0);
	}
}
