/*
 * A fixed suite that runs three tests one after another: the private-site portlet reset, then two
 * calendar portlet tests. Unlike the other suite builders, it turns no constructor exception into
 * a warning, so any failure to build a test makes suite() throw.
 */
package edu.cmu.portal.test;

import edu.cmu.portal.test.portlet.AndrewCalendarPortletTests;
import edu.cmu.portal.test.portlet.OldEventCalendarPortletTests;

import java.io.IOException;

import javax.security.auth.callback.UnsupportedCallbackException;

import junit.framework.Test;
import junit.framework.TestSuite;

public class PrivatePortalTestSuite extends TestSuite {

	public PrivatePortalTestSuite() throws ClassNotFoundException, InstantiationException, IllegalAccessException, IOException, UnsupportedCallbackException {
		// Tests run in the order they are added.
		addTest(new PrivatePortalTest("testMainSite"));
		addTest(new AndrewCalendarPortletTests("testAndrewCalendarHasAccount"));
		addTest(new OldEventCalendarPortletTests("testBasic"));
	}

	/**
	 * Lets JUnit's runners run this suite by its class name.
	 */
	public static Test suite() throws ClassNotFoundException, InstantiationException, IllegalAccessException, IOException, UnsupportedCallbackException {
		// Each call builds new test instances, which read the current system properties.
		return new PrivatePortalTestSuite();
	}

}
