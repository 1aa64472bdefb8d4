package edu.cmu.portal.test.portlet;

import com.meterware.httpunit.TableCell;
import com.meterware.httpunit.WebLink;
import com.meterware.httpunit.WebResponse;
import com.meterware.httpunit.WebTable;

import edu.cmu.portal.test.PortalTestCase;

import java.io.IOException;

import javax.security.auth.callback.UnsupportedCallbackException;

import org.xml.sax.SAXException;

/**
 * Test cases for testing portlet 'EventCalendar'.
 * 
 */
public class OldEventCalendarPortletTests extends PortalTestCase
{

	/**
	 * Create a new instance of the given test case.
	 * 
	 * @param test Identifier for the test case.
	 * 
	 */

   public OldEventCalendarPortletTests (String test)
      throws ClassNotFoundException, InstantiationException,
         IllegalAccessException, IOException, UnsupportedCallbackException
      {
      super(test);
   }

	/** Checks that the Event Calendar portlet has a working "Browse Events" link.
	 * 
	 * @throws SAXException
	 * @throws IOException
	 */
	public void testBasic()
		throws SAXException, IOException
	{
		WebLink link;
		this.response=goHome();

		String portletName="Event Calendar";		
		// The portlet is found by its summary attribute. The links are then searched in row 1,
		// column 0, the same layout as the calendar portlet.
		WebTable table=response.getTableWithSummary(portletName);
		assertNotNull("no "+portletName+" portlet found", table);

		TableCell cell = table.getTableCell(1,0);
		assertNotNull("unknown structure encountered", cell);

		link=cell.getLinkWith("Browse Events");
		assertNotNull(
			"no view events link found in table cell: "
			+cell.asText(),
			link);

		// The click goes through the same conversation, so the session is kept. Only a non-null
		// response is checked, not its status or content.
		WebResponse clickResponse = link.click();
		assertNotNull(clickResponse);

	} 


}
