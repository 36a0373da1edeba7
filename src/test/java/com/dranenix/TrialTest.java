/*
 * Checks the trial messages against start times set on the local server: the login nag counts
 * whole days and says day for one, and a trial started long ago ends the session at the login
 * form.
 */
package com.dranenix;

import static com.dranenix.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The free trial: the nag on login counts whole days left; an ended trial logs out.
 */
public class TrialTest {
	/**
	 * 86,400,000 ms; because DAY is long, 31 * DAY (about 2.68 billion) does not overflow int.
	 */
	static final long DAY = 24L * 3600L * 1000L;

	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start(null);
	}

	@Test
	public void theNagCountsWholeDaysLeftAndSaysDayForOne() {
		String nag = login(DEMO, DEMO_PW);
		assertTrue(nag, nag.startsWith("You have 29 days left in your free trial;"));
		logoff();
		// Started 28.5 days ago; the half day must not push the count to 2.
		server.setTrialStart("new@example.com", System.currentTimeMillis() - 28 * DAY - DAY / 2);
		nag = login("new@example.com", "new-pass-2008");
		assertTrue(nag, nag.startsWith("You have 1 day left in your free trial;"));
		logoff();
	}

	@Test
	public void anEndedTrialLogsOutToTheLoginForm() {
		server.setTrialStart("offline@example.com", System.currentTimeMillis() - 31 * DAY);
		find("Log In");
		field(0).setText("offline@example.com");
		field(1).setText("offline-pass-2008");
		tap("Log In");
		assertEquals("Your free trial has ended. Subscribe on the web site to keep using the application.", answer(true));
		find("Log In");
		assertFalse(LPCommon.instance.loggedin);
	}
}
