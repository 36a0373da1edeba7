/*
 * Drives CreateAcctHandler with canned server replies on a worker thread and checks the dialog
 * text that each reply brings up. Error codes map to their messages; an unknown code and a non-XML
 * reply both give the generic failure. An <ok/> reply logs in as the new address.
 */
package com.dranenix;

import static com.dranenix.Phone.*;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CreateAcctHandler's reply handling; no screen sends its request.
 */
public class CreateAcctHandlerTest {
	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start(null);
	}

	/**
	 * Success runs off the test thread, so the test thread is free to call answer while the
	 * handler's dialog is up.
	 */
	static void reply(final String email, final String password, final String response) {
		new Thread(new Runnable() {
			public void run() {
				new CreateAcctHandler(email, password).Success(response);
			}
		}).start();
	}

	@Test
	public void errorsMapToTheirMessages() {
		reply("bad", "pw", "<error msg=\"emailfailed\"/>");
		assertEquals("Please enter a valid e-mail address.", answer(true));
		reply(DEMO, "pw", "<error msg=\"usernametaken\"/>");
		assertEquals("This e-mail address is already in use.", answer(true));
		reply(DEMO, "pw", "<error msg=\"other\"/>");
		assertEquals("The request failed. Please check your connection and try again.", answer(true));
		reply(DEMO, "pw", "no reply");
		assertEquals("The request failed. Please check your connection and try again.", answer(true));
	}

	@Test
	public void okLogsInWithTheNewCredentials() {
		reply("new@example.com", "new-pass-2008", "<ok/>");
		answer(true);
		form("new@example.com");
		find("No sites available.");
		// Logging off returns to the login form for the tests that follow.
		logoff();
	}
}
