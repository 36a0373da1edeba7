package com.dranenix;

import static com.dranenix.Phone.*;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Exit (from the login form and the tree) and About.
 */
public class ExitTest {
	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start(null);
	}

	@Test
	public void exitEndsTheProgramFromTheLoginFormAndTheTree() {
		// destroyed is cleared before each exit, so each wait sees its own end.
		destroyed = false;
		login(DEMO, DEMO_PW);
		menu("Exit");
		waitFor("the program to end", () -> destroyed);
		// The harness kept the program running: the login form's Exit ends it too.
		destroyed = false;
		logoff();
		menu("Exit");
		waitFor("the program to end", () -> destroyed);
	}

	@Test
	public void aboutShowsTheVersionAndTheCopyrightYears() {
		find("Log In");
		menu("About");
		String about = answer(true);
		assertTrue(about, about.contains("Version 1.70.0"));
		// The year comes from the clock, so the expected text follows the current year.
		assertTrue(about, about.contains("Copyright 2008-" + Calendar.getInstance().get(Calendar.YEAR) + " "));
		find("Log In");
	}
}
