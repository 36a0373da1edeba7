/*
 * Generates a password from the tree menu, changes its length and character sets, and saves it for
 * a URL. It then reads the saved entry back, both straight away and after a fresh login and site
 * refresh. The fresh login shows that the server kept the URL and the password.
 */
package com.dranenix;

import static com.dranenix.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The generate password dialog from the tree's menu, as the demo user.
 */
public class GeneratePasswordTest {
	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start(null);
	}

	@Test
	public void generateWithOptionsAndSaveForAUrl() {
		login(DEMO, DEMO_PW);
		menu("Generate Password");
		form("Generate Password");
		// Field 3 holds the generated password, which is already filled in when the dialog opens.
		String first = field(3).getText();
		assertTrue(first, first.matches("[A-Za-z0-9]{8}"));

		// Field 0 is the length. After A-Z and a-z are tapped, the wait below expects exactly 12
		// digits, so those two taps leave only digits to draw from.
		field(0).setText("12");
		tap("A-Z");
		tap("a-z");
		tap("Generate");
		waitFor("a password of 12 digits", () -> field(3).getText().matches("[0-9]{12}"));
		String generated = field(3).getText();

		tap("Save");
		// Saving without a URL is refused with a message, and the dialog stays open.
		assertEquals("Please enter a URL.", answer(true));
		form("Generate Password");

		field(1).setText("https://www.example.co.uk/x");
		tap("Save");
		form(DEMO);
		waitFor("the dialog closed", () -> LPMIDlet.currdialog == null);
		String name = "Generated password for example.co.uk";
		open("(none)", name);
		form(name);
		assertEquals(generated, field(4).getText());
		key(-7);
		form(DEMO);

		// The reload from the server shows that both the URL and the password were stored there,
		// not only in the tree in memory.
		relogin(DEMO, DEMO_PW);
		open("(none)", name);
		form(name);
		assertEquals("https://www.example.co.uk/x", field(2).getText());
		assertEquals(generated, field(4).getText());
		key(-7);
		form(DEMO);
		logoff();
	}
}
