package edu.cmu.portal.test;

import edu.cmu.portal.test.portlet.AndrewCalendarPortletTests;
import edu.cmu.portal.test.portlet.OldEventCalendarPortletTests;

/**
 * The private site, signing in through WebISO as testuser, who has a
 * calendar account (the credentials are set in pom.xml).
 */
public class PrivateSiteTest extends JobTestCase {

	public void testMainSiteRemovesAndAddsPortletsTwice() throws Exception {
		assertPasses(new PrivatePortalTest("testMainSite"));
		assertPasses(new PrivatePortalTest("testMainSite"));
	}

	public void testCalendarAccount() throws Exception {
		assertPasses(new AndrewCalendarPortletTests("testAndrewCalendarHasAccount"));
		assertFailsWith("user has a calendar account",
			new AndrewCalendarPortletTests("testAndrewCalendarHasNoAccount"));
	}

	public void testEventCalendar() throws Exception {
		assertPasses(new OldEventCalendarPortletTests("testBasic"));
	}

	public void testAcademicsTab() throws Exception {
		assertPasses(new DougPortalTests("testSite"));
	}

	public void testPrivatePortalTestSuite() throws Exception {
		assertPasses(PrivatePortalTestSuite.suite());
	}

	public void testNavigateToPrivateSite() throws Exception {
		PublicPortalTest test = new PublicPortalTest("testNavigateToPrivateSite");
		// The public test needs the site path and site name set on it before it runs.
		test.setPathToSites("/public/site/");
		test.setSite("clusters");
		assertPasses(test);
	}
}
