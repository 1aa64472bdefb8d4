/*
 * Builds a load test for the private portal. It runs 40 copies of a two-test calendar sequence at
 * the same time. The system properties are set first so that every test constructed afterwards
 * picks up the same server, path and site. ActiveTestSuite runs each added child in its own thread
 * and waits for all of them to finish.
 */
package edu.cmu.portal.test;

import edu.cmu.portal.test.portlet.AndrewCalendarPortletTests;
import edu.cmu.portal.test.portlet.OldEventCalendarPortletTests;

import java.io.IOException;

import javax.security.auth.callback.UnsupportedCallbackException;

import junit.extensions.ActiveTestSuite;
import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This is a test suite consisting of multiple concurrent
 * tests, suitable for load testing a Portal site using
 * the calendar portlet (or any portlet, really).  Particularly
 * appropriate for the private Portal server.
 */
public class PrivateCalendarTests {

	public static Test suite() throws ClassNotFoundException {
		System.setProperty("edu.cmu.portal.test.server","portal-dev1.portal.example");
		System.setProperty("edu.cmu.portal.test.path","/site/");
		System.setProperty("edu.cmu.portal.test.site","main");
		System.setProperty("edu.cmu.portal.test.callbackhandler","edu.cmu.portal.test.DumbassCallbackHandler");
		
		ActiveTestSuite threaded = new ActiveTestSuite();
		// Each pass builds one sequential sub-suite, so 40 passes mean 40 threads and 80 test runs
		// in total.
		for(int i = 0; i<40; i++) {
			TestSuite suite = new TestSuite();
			try {
				// If this constructor throws, the second test is not added; the warning below
				// stands in for both.
				suite.addTest(new AndrewCalendarPortletTests("testAndrewCalendarHasAccount"));
				suite.addTest(new OldEventCalendarPortletTests("testBasic"));
			} catch(ClassNotFoundException e) {
				e.printStackTrace();
				suite.addTest(TestSuite.warning(e.toString()));
			} catch(InstantiationException e) {
				e.printStackTrace();
				suite.addTest(TestSuite.warning(e.toString()));
			} catch(IllegalAccessException e) {
				e.printStackTrace();
				suite.addTest(TestSuite.warning(e.toString()));
			} catch(IOException e) {
				e.printStackTrace();
				suite.addTest(TestSuite.warning(e.toString()));
			} catch(UnsupportedCallbackException e) {
				e.printStackTrace();
				suite.addTest(TestSuite.warning(e.toString()));
			}
			// The sub-suite is added even when construction failed, so its warning test still runs
			// and is reported.
			threaded.addTest(suite);
		}
		
		return threaded;
	}
	
}
