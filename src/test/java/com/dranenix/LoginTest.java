/*
 * Checks the login form that the start class shows: a rejected password, a successful login with
 * the trial nag, logging off, and the confirmation that guards the remember-password box. The
 * first test types directly into the login form and relies on it being shown.
 */
package com.dranenix;

import static com.dranenix.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.lwuit.CheckBox;
import com.sun.lwuit.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The login form and the login replies, run from the start class.
 */
public class LoginTest {
	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start(null);
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		field(0).setText(DEMO);
		field(1).setText("not-the-password");
		tap("Log In");
		assertEquals("Invalid e-mail or password.", answer(true));
		find("Log In");
		assertFalse(LPCommon.instance.loggedin);
	}

	@Test
	public void logInShowsTheTreeAndLogOffReturnsWithTheRememberedEmail() {
		String nag = login(DEMO, DEMO_PW);
		// The seeded demo account reports 29 days left in its trial.
		assertTrue(nag, nag.matches("You have 29 days left .*"));
		for (String group : new String[] {"Favorites", "Form Fill Profiles", "Finance", "Personal", "Work", "(none)"})
			find(group);
		logoff();
		// After logging off, the e-mail is kept and the password field is cleared.
		assertEquals(DEMO, field(0).getText());
		assertEquals("", field(1).getText());
		assertFalse(LPCommon.instance.loggedin);
	}

	@Test
	public void rememberingThePasswordNeedsConfirmation() {
		CheckBox remember = (CheckBox)find("Remember password");
		tap(remember);
		// Answering No to the storage warning undoes the tick, and the wait below shows that this
		// happens asynchronously.
		assertTrue(answer(false).startsWith("Your password will be stored"));
		waitFor("the box unticked", () -> !remember.isSelected());
		tap(remember);
		answer(true);
		assertTrue(remember.isSelected());
	}
}
