package edu.cmu.portal.test;

import java.io.File;
import java.io.OutputStream;

import junit.framework.TestSuite;

/**
 * The checks of the public site, as a user runs them against the stand-ins.
 */
public class PublicSiteTest extends JobTestCase {

	static final String[] CHECKS = { "testMainSite", "testExploreCarnegieMellon",
		"testClustersPrinters", "testClusterMap", "testEventCalendarPortlet",
		"testCombinedSearchCMU", "testCombinedSearchWWW", "testCombinedSearchDirectory" };

	protected void setUp() {
		System.setProperty("edu.cmu.portal.test.path", "/public/site/");
		System.setProperty("edu.cmu.portal.test.site", "clusters");
	}

	TestSuite checks() throws Exception {
		TestSuite suite = new TestSuite();
		for (int i = 0; i < CHECKS.length; i++)
			suite.addTest(new PublicPortalTest(CHECKS[i]));
		return suite;
	}

	public void testChecksPassWithDumbassCallbackHandler() throws Exception {
		assertPasses(checks());
	}

	public void testDefaultHandlerTakesCredentialsOnStandardInput() throws Exception {
		File output = startJava(new String[] { "-Dhttp.proxyPort=8080",
			"-Dedu.cmu.portal.test.path=/public/site/", "-Dedu.cmu.portal.test.site=clusters",
			"junit.textui.TestRunner", "edu.cmu.portal.test.PublicPortalTest" });
		OutputStream in = lastProcess().getOutputStream();
		in.write("testuser\n".getBytes());
		in.flush();
		// The password is written only once the child has printed its password prompt.
		waitFor(output, "Password", 1);
		in.write("PASSWORD_PLACEHOLDER\n".getBytes());
		in.flush();
		assertEquals(read(output), 0, lastProcess().waitFor());
		assertTrue(read(output), read(output).indexOf("OK (9 tests)") >= 0);
	}

	public void testWithoutStandInFailsWithTheCodesMessage() throws Exception {
		System.setProperty("http.proxyPort", "1");
		try {
			assertFailsWith("IO Exception for request", new PublicPortalTest("testMainSite"));
		} finally {
			System.setProperty("http.proxyPort", "8080");
		}
	}
}
