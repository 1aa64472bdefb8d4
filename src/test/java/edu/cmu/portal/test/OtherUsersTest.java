/*
 * Runs a test class under JUnit's text runner in a child java process signed in as a chosen user,
 * waits for it to exit, and checks the printed summary and messages: a user without a calendar
 * account fails exactly one of two calendar tests, and a wrong password ends at the WebISO server.
 */
package edu.cmu.portal.test;

import edu.cmu.portal.test.portlet.AndrewCalendarPortletTests;

import java.io.File;

/**
 * Signing in as users other than testuser; WebisoTestCase keeps the
 * credentials once per JVM, so each runs in a process of its own.
 */
public class OtherUsersTest extends JobTestCase {

	File runTests(String user, String pass, String testClass) throws Exception {
		File output = startJava(new String[] { "-Dhttp.proxyPort=8080",
			"-Dedu.cmu.portal.test.callbackhandler=edu.cmu.portal.test.DumbassCallbackHandler",
			"-Dedu.cmu.portal.test.user=" + user, "-Dedu.cmu.portal.test.pass=" + pass,
			"junit.textui.TestRunner", testClass });
		// Waiting for exit means the output file is complete when it is read.
		lastProcess().waitFor();
		return output;
	}

	public void testUserWithoutCalendarAccount() throws Exception {
		String output = read(runTests("nocalendar", "NOCALENDAR_PLACEHOLDER",
			AndrewCalendarPortletTests.class.getName()));
		assertTrue(output, output.indexOf("Tests run: 2,  Failures: 1,  Errors: 0") >= 0);
		assertTrue(output, output.indexOf("testAndrewCalendarHasAccount") >= 0);
		assertTrue(output, output.indexOf("user has no calendar account") >= 0);
	}

	public void testWrongPassword() throws Exception {
		String output = read(runTests("testuser", "wrong", DougPortalTests.class.getName()));
		assertTrue(output, output.indexOf("can't get away from WebISO server (sso.example)") >= 0);
	}
}
