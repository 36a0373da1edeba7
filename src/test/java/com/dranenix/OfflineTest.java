package com.dranenix;

import static com.dranenix.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Logging in from the encrypted local copy when the server can't be reached.
 */
public class OfflineTest {
	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start(null);
	}

	static String failedLogin(String email, String password) {
		field(0).setText(email);
		field(1).setText(password);
		tap("Log In");
		return answer(true);
	}

	@Test
	public void theLocalCopyServesWhenTheServerIsGoneUnlessOfflineIsDisabled() {
		login("offline@example.com", "offline-pass-2008");
		find("Work");
		logoff();
		login(DEMO, DEMO_PW);
		// The server is only stopped once the demo user's local file can be read back.
		waitFor("the local copy", new Check() {
			public boolean ok() {
				return LPCommon.instance.readlocalfile(DEMO) != null;
			}
		});
		logoff();
		server.stop();

		String nag = login(DEMO, DEMO_PW);
		assertTrue(nag.startsWith("You have 29 days left"));
		find("Favorites");
		find("Work");
		// An empty session id shows that the login did not go through the server.
		assertEquals("", LPCommon.instance.wxsessid);
		logoff();

		// A wrong password against the local copy gives a generic failure, not the server's
		// message.
		assertEquals("Login failed.", failedLogin(DEMO, "wrong"));
		String requestfailed = "The request failed. Please check your connection and try again.";
		// The offline user logged in online earlier, but here it gets the same connection error as
		// an unknown user.
		assertEquals(requestfailed, failedLogin("offline@example.com", "offline-pass-2008"));
		assertEquals(requestfailed, failedLogin("new@example.com", "new-pass-2008"));
	}
}
