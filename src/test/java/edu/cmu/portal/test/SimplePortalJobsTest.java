package edu.cmu.portal.test;

import com.meterware.httpunit.WebForm;
import com.meterware.httpunit.WebLink;
import com.meterware.httpunit.WebResponse;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestSuite;

/**
 * SimplePortalTests against the stand-ins, signing in with its own Basic
 * credentials.
 */
public class SimplePortalJobsTest extends JobTestCase {

	public void testPortletsAndSearches() throws Exception {
		TestSuite suite = new TestSuite();
		String[] tests = { "testMainSite", "testAndrewCalendarHasAccount", "testTelecomPortletReadPBN",
			"testCombinedSearchCMU", "testCombinedSearchWWW", "testCombinedSearchDirectory",
			"testRSSPoint9Portlet", "testRSSOneOhPortlet" };
		for (int i = 0; i < tests.length; i++)
			suite.addTest(new SimplePortalTests(tests[i]));
		assertPasses(suite);
		assertFailsWith("user has a calendar account", new SimplePortalTests("testAndrewCalendarHasNoAccount"));
	}

	/** Link texts of the portlet on the test's last page. */
	static List linkTexts(SimplePortalTests test, String portlet) throws Exception {
		WebLink[] links = test.wc.getCurrentPage().getTableWithSummary(portlet).getTableCell(1, 0).getLinks();
		List texts = new ArrayList();
		for (int i = 0; i < links.length; i++)
			texts.add(links[i].asText());
		return texts;
	}

	public void testAddedItemsAreSavedAndListed() throws Exception {
		String[][] jobs = { { "testBookmarkPortletAddBookmark", "My Bookmarks" },
			{ "testNotePortletAddNote", "My Notes" }, { "testTaskPortletAddTask", "My Tasks" } };
		for (int i = 0; i < jobs.length; i++) {
			SimplePortalTests first = new SimplePortalTests(jobs[i][0]);
			SimplePortalTests second = new SimplePortalTests(jobs[i][0]);
			assertPasses(first);
			assertPasses(second);
			List before = linkTexts(first, jobs[i][1]);
			List after = linkTexts(second, jobs[i][1]);
			// Example: if the first run left [a, Create New Note] and the second [a, b, Create New
			// Note], the second kept all of the first and grew.
			assertTrue(after.toString(), after.containsAll(before) && after.size() > before.size());
		}
	}

	public void testEmptyNoteEndsOnErrorPage() throws Exception {
		SimplePortalTests test = new SimplePortalTests("testNotePortletAddNote");
		test.setUp();
		test.wc.setAuthorization("testuser", "PASSWORD_PLACEHOLDER");
		WebForm form = test.goHome().getTableWithSummary("My Notes").getTableCell(1, 0)
			.getLinkWith("Create New Note").click().getFormWithName("NewNoteForm");
		form.setParameter("NoteText", "");
		WebResponse response = form.submit(form.getSubmitButton("Save"));
		assertTrue(response.getURL().toString(), response.getURL().getPath().indexOf("template.ERROR") >= 0);
	}
}
