/*
 * Checks on the private home page, after goHome, that getPortlet finds the My Notes portlet by its
 * summary attribute and that the first table with class portlet holds exactly one cell of class
 * portletContent.
 */
package edu.cmu.portal.test;

import com.meterware.httpunit.HTMLElement;
import com.meterware.httpunit.TableCell;
import com.meterware.httpunit.WebTable;

import java.io.IOException;

import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * The PortalTestCase helpers finding the portlets of the private home
 * (the example in the README).
 */
public class PortletHelpersTest extends PortalTestCase {

	public PortletHelpersTest(String test) throws ClassNotFoundException, InstantiationException, IllegalAccessException, IOException, UnsupportedCallbackException {
		super(test);
	}

	public void testHelpersFindPortlets() {
		goHome();
		HTMLElement notes = getPortlet("My Notes");
		assertEquals("My Notes", notes.getAttribute("summary"));

		WebTable[] portlets = getTablesWithClass("portlet");
		assertTrue("no portlets found", portlets.length > 0);
		TableCell[] content = getTableCellsWithClass(portlets[0], "portletContent");
		assertEquals(1, content.length);
	}
}
