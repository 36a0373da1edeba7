/*
 * Runs the client against a server offering version 9.0.0 and checks that login asks to download
 * it, opens the jar's URL only on yes, and logs in either way.
 */
package com.dranenix;

import static com.dranenix.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A server that offers a newer client than this one.
 */
public class UpgradeTest {
	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start("9.0.0");
	}

	static String logIn(boolean download) {
		find("Log In");
		field(0).setText(DEMO);
		field(1).setText(DEMO_PW);
		tap("Log In");
		String question = answer(download);
		// The trial nag follows the upgrade question and is dismissed before the form is expected.
		assertTrue(answer(true).startsWith("You have"));
		form(DEMO);
		logoff();
		return question;
	}

	@Test
	public void loginOffersTheDownloadAndLogsInEitherWay() {
		browsed.clear();
		assertEquals("A newer version of the application is available. Download it now?", logIn(true));
		String jar = "https://localhost:" + server.getPort() + "/lpsymbian.jar";
		assertEquals(Arrays.asList(jar), browsed);
		logIn(false);
		assertEquals(Arrays.asList(jar), browsed);
	}
}
