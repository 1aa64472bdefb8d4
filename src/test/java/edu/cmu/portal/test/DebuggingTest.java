package edu.cmu.portal.test;

import junit.framework.TestSuite;

/**
 * Debugging's front page check and its spider of web0.portal.example.
 */
public class DebuggingTest extends JobTestCase {

	/**
	 * Runs every test method of Debugging as one suite, so any failing method fails this test.
	 */
	public void testFrontPageAndSpider() {
		assertPasses(new TestSuite(Debugging.class));
	}
}
