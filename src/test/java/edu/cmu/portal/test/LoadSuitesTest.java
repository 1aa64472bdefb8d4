/*
 * Checks that each many-test suite builds the expected number of tests and passes, and that
 * ThreadedTestDriver's main, run in this JVM with the clusters site set, prints five success
 * lines.
 */
package edu.cmu.portal.test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import junit.framework.Test;

/**
 * The suites that run many tests at once, and ThreadedTestDriver.
 */
public class LoadSuitesTest extends JobTestCase {

	/**
	 * Counting comes first, so a suite that built too few tests fails even if the tests it did
	 * build pass.
	 */
	static void assertRunsAll(int count, Test suite) {
		assertEquals(count, suite.countTestCases());
		assertPasses(suite);
	}

	public void testTenPublicPortalTests() throws Exception {
		assertRunsAll(10 * 9, TenPublicPortalTests.suite());
	}

	public void testPublicEventCalendarTests() throws Exception {
		assertRunsAll(60, PublicEventCalendarTests.suite());
	}

	public void testPrivateCalendarTests() throws Exception {
		assertRunsAll(40 * 2, PrivateCalendarTests.suite());
	}

	public void testThreadedTestDriver() throws Exception {
		System.setProperty("edu.cmu.portal.test.path", "/public/site/");
		System.setProperty("edu.cmu.portal.test.site", "clusters");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Captures what main prints; finally puts the real System.out back even when main throws.
		System.setOut(new PrintStream(out, true));
		try {
			ThreadedTestDriver.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		assertEquals(out.toString(), 5, count(out.toString(), "Test was successful? true, failures: 0, errors: 0"));
	}
}
