package edu.cmu.portal.test;

import java.io.File;

/**
 * The two monitors, each run by its main in a process of its own, which
 * the test ends once it has seen what it waits for.
 */
public class MonitorsTest extends JobTestCase {

	static final String SMTP = "-Dedu.cmu.portal.test.monitor.notify.smtp-server=localhost";

	File startWrapper(String suite, String user, String pass, String subject) throws Exception {
		return startJava(new String[] { "-Dhttp.proxyPort=8080", SMTP,
			"-Dedu.cmu.portal.test.callbackhandler=edu.cmu.portal.test.DumbassCallbackHandler",
			"-Dedu.cmu.portal.test.user=" + user, "-Dedu.cmu.portal.test.pass=" + pass,
			"-Dedu.cmu.portal.test.path=/public/site/", "-Dedu.cmu.portal.test.site=clusters",
			"-Dedu.cmu.portal.test.monitor.polling-interval=200",
			"-Dedu.cmu.portal.test.monitor.notify.subject-prefix=" + subject,
			"-Dedu.cmu.portal.test.monitor.test-suite=" + suite,
			"edu.cmu.portal.test.WebGroupMonitorWrapper" });
	}

	/** The last message on the SMTP stand-in that holds the text, with its envelope. */
	static String lastMail(String text) throws Exception {
		// Index 0 is the text before the first marker, so the loop stops above it and searches
		// from the newest message back; with no match it gives an empty string.
		String[] mails = read(SMTP_LOG).split("==== message received");
		for (int i = mails.length - 1; i > 0; i--)
			if (mails[i].indexOf(text) >= 0)
				return mails[i];
		return "";
	}

	public void testWrapperMailsEachFailedRun() throws Exception {
		String subject = "wrapper test " + System.currentTimeMillis() + ": ";
		startWrapper("edu.cmu.portal.test.PrivatePortalTestSuite", "nocalendar", "NOCALENDAR_PLACEHOLDER", subject);
		// Two mails with this subject show that the wrapper mailed again on a second failed run,
		// not only on the first.
		waitFor(SMTP_LOG, "Subject: " + subject, 2);
		String mail = lastMail(subject);
		assertTrue(mail, mail.indexOf("testAndrewCalendarHasAccount") > 0);
		assertEquals(mail, 4, count(mail, "To: alerts"));
	}

	public void testWrapperRunsZillionThreadedTestsAgain() throws Exception {
		File output = startWrapper("edu.cmu.portal.test.ZillionThreadedTests", "testuser", "PASSWORD_PLACEHOLDER",
			"unused: ");
		String text = waitFor(output, "Test was successful, sleeping...", 2);
		assertEquals(text, -1, text.indexOf("IllegalThreadStateException"));
	}

	public void testWrapperWithoutSuite() throws Exception {
		File output = startJava(new String[] { "edu.cmu.portal.test.WebGroupMonitorWrapper" });
		assertEquals(1, lastProcess().waitFor());
		assertTrue(read(output), read(output).indexOf("Error: No test suite specified") >= 0);
	}

	public void testMonitorClustersSiteTests() throws Exception {
		File output = startJava(new String[] { "-Dhttp.proxyPort=8080", SMTP,
			"edu.cmu.portal.test.MonitorClustersSiteTests" });
		waitFor(output, "Test was successful, sleeping...", 1);

		String subject = "Subject: " + MonitorClustersSiteTests.SUBJECT;
		// Mails already logged are counted so the wait below needs one more; the second run points
		// the proxy at port 1 and is waited on until it reports a failure.
		int mails = count(read(SMTP_LOG), subject);
		output = startJava(new String[] { "-Dhttp.proxyPort=1", SMTP,
			"edu.cmu.portal.test.MonitorClustersSiteTests" });
		waitFor(output, "Test was not successful, sending mail...", 1);
		waitFor(SMTP_LOG, subject, mails + 1);
		String mail = lastMail(subject);
		assertEquals(mail, 4, count(mail, "To: monitor"));
		assertTrue(mail, mail.indexOf("testMainSite") > 0);
	}
}
