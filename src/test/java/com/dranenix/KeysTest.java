/*
 * Drives the forms with key codes alone. Following Phone.menu, -2 moves down, -1 moves up, -5
 * selects and -7 is the right soft key. The tests check that focus wraps from the last focusable
 * component back to the first and the other way round. They check that the select key fires a
 * form's main button on the site, generate-password, identity and login-prompt forms. They also
 * check that a protected site asks for the password before it opens.
 */
package com.dranenix;

import static com.dranenix.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.lwuit.ComboBox;
import com.sun.lwuit.Component;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The keyboard on the program's forms: up/down wrap through the fields, Enter fires the main
 * button; and the security prompt of a password-protected site.
 */
public class KeysTest {
	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start(null);
	}

	/**
	 * Focus moves asynchronously, so the key press is followed by a wait, which gives up after
	 * Phone.waitFor's 15 seconds.
	 */
	static void focusAfter(int key, final Component c) {
		key(key);
		waitFor("the focus on " + c, c::hasFocus);
	}

	/**
	 * Picks an identity by combo index and then presses the select key instead of tapping Change.
	 */
	static void identity(int index) {
		all(current(), ComboBox.class, new ArrayList<ComboBox>()).get(0).setSelectedIndex(index);
		key(-5);
	}

	@Test
	public void upAndDownWrapThroughTheFields() {
		find("Log In");
		menu("Preferences");
		form("Preferences");
		ComboBox language = all(current(), ComboBox.class, new ArrayList<ComboBox>()).get(0);
		// Going down from the language combo visits the second combo, then Update, then Cancel,
		// and then wraps back to the language combo. Going up from there wraps to Cancel.
		focusAfter(-2, all(current(), ComboBox.class, new ArrayList<ComboBox>()).get(1));
		focusAfter(-2, find("Update"));
		focusAfter(-2, find("Cancel"));
		focusAfter(-2, language);
		focusAfter(-1, find("Cancel"));
		key(-7);

		login(DEMO, DEMO_PW);
		open("Favorites", "Example Mail");
		form("Example Mail");
		// On a site form, going up from the first field wraps to the last button, Cancel.
		focusAfter(-1, find("Cancel"));
		focusAfter(-1, find("Update"));
		focusAfter(-2, find("Cancel"));
		focusAfter(-2, field(0));
		focusAfter(-2, field(1));
		key(-7);
		form(DEMO);
		logoff();
	}

	@Test
	public void enterFiresTheMainButton() {
		login(DEMO, DEMO_PW);
		open("Favorites", "Team Wiki");
		form("Team Wiki");
		field(0).setText("Wiki");
		// The select key fires Update, so the renamed site "Wiki" shows in the tree.
		key(-5);
		form(DEMO);
		find("Wiki");

		menu("Generate Password");
		form("Generate Password");
		field(1).setText("https://keys.example.org/");
		// Here the select key fires Save, and the entry is named after the URL's host.
		key(-5);
		form(DEMO);
		open("(none)", "Generated password for example.org");
		form("Generated password for example.org");
		key(-7);
		form(DEMO);

		// identities sort as All, Private, Work; going back to All asks again (Private is protected)
		menu("Change Identity: All");
		form("Change Identity");
		// Index 2 is Work. Going to Work asks for no password, while going back to All at index 0
		// does.
		identity(2);
		form(DEMO);
		waitFor("the Work identity", () -> index(current(), "Change Identity: Work") >= 0);
		assertFalse(shows("Finance"));
		menu("Change Identity: Work");
		form("Change Identity");
		identity(0);
		form("Login Required");
		field(1).setText(DEMO_PW);
		key(-5);
		form(DEMO);
		find("Finance");
		waitFor("all identities", () -> index(current(), "Change Identity: All") >= 0);
		logoff();
	}

	@Test
	public void protectedSiteAsksForThePassword() {
		login(DEMO, DEMO_PW);
		open("Finance", "Bank of Example");
		form("Login Required");
		// The password prompt has the user's e-mail already filled in field 0.
		assertEquals(DEMO, field(0).getText());
		field(1).setText("not-the-password");
		key(-5);
		assertEquals("Invalid password.", answer(true));
		form(DEMO);

		tap("Bank of Example");
		form("Login Required");
		field(1).setText(DEMO_PW);
		key(-5);
		form("Bank of Example");
		// Field 4 of the site form shows the decrypted password.
		assertEquals("bank-pin-4321", field(4).getText());
		key(-7);
		form(DEMO);
		logoff();
	}
}
