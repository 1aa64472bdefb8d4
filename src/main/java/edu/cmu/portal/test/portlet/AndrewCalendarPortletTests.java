package edu.cmu.portal.test.portlet;

import com.meterware.httpunit.TableCell;
import com.meterware.httpunit.WebLink;
import com.meterware.httpunit.WebTable;

import edu.cmu.portal.test.PortalTestCase;

import java.io.IOException;

import javax.security.auth.callback.UnsupportedCallbackException;

import org.xml.sax.SAXException;

/**
 * Test cases for testing portlet AndrewCalendar.
 *
 */
public class AndrewCalendarPortletTests extends PortalTestCase
{
   
	/**
	 * Create a new instance of the given test case.
	 * 
	 * @param test Identifier for the test case.
	 * 
	 */
   public AndrewCalendarPortletTests (String test)
	throws ClassNotFoundException, InstantiationException,
		IllegalAccessException, IOException, UnsupportedCallbackException
   {
      super(test);
   }
    
    /**
     * Checks that the calendar portlet offers to create an account.
     */
	public void testAndrewCalendarHasNoAccount()
		throws SAXException
	{
		this.response = this.goHome();
		String portletName = "My Calendar";
		// The portlet is located by a table whose summary attribute equals its title.
		WebTable table = response.getTableWithSummary(portletName);
		assertNotNull("user has no Andrew Calendar portlet", table);
		WebLink link;

		// Row 1, column 0 is expected to hold the portlet body. The links below are searched only
		// in that cell.
		TableCell cell = table.getTableCell(1, 0);
		assertNotNull("unknown structure encountered", cell);

		// A present creation link means the user has no calendar account.
		// testAndrewCalendarHasAccount asserts the opposite, so a user can pass only one of the
		// two tests.
		link = cell.getLinkWith("you can create one");

		assertNotNull("user has a calendar account", link);
	}
    
	/**
	 * Checks that the calendar portlet shows the calendar and help links
	 * instead of the account creation link.
	 */
	public void testAndrewCalendarHasAccount()
		throws SAXException
	{
		this.response = this.goHome();
		String portletName = "My Calendar";
		WebTable table = response.getTableWithSummary(portletName);
		assertNotNull("user has no Andrew Calendar portlet", table);
		WebLink link;
		TableCell cell;

		cell = table.getTableCell(1, 0);
		assertNotNull("unknown structure encountered", cell);

		// Check for a "You can create one" link text message
		link = cell.getLinkWith("you can create one");
		// The absence of the creation link is what marks an existing account here. The two links
		// below confirm it.
		assertNull("user has no calendar account", link);

		// Check for a "Andrew Calendar" link text message
		link = cell.getLinkWith("Andrew Calendar");
		assertNotNull("no Andrew Calendar link", link);

		// Check for a "Help" link text message
		link = cell.getLinkWith("Help");
		assertNotNull("no Help link", link);
	}
    
}
