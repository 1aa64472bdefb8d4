/*
 * A single test on the configured private site. It removes four named portlets wherever they are
 * present, then subscribes to all four again through the edit tab's Add Portlets form. Finally it
 * checks that each one appears on the page that comes back. The server, path and site come from
 * PortalTestCase, and the constructor prints them for the run log.
 */
package edu.cmu.portal.test;

import com.meterware.httpunit.HTMLElement;
import com.meterware.httpunit.SubmitButton;
import com.meterware.httpunit.TableCell;
import com.meterware.httpunit.WebForm;
import com.meterware.httpunit.WebLink;
import com.meterware.httpunit.WebResponse;
import com.meterware.httpunit.WebTable;

import java.io.IOException;

import javax.security.auth.callback.UnsupportedCallbackException;

import org.xml.sax.SAXException;

public class PrivatePortalTest extends PortalTestCase {

	public PrivatePortalTest(String test) throws ClassNotFoundException, InstantiationException, IllegalAccessException, IOException, UnsupportedCallbackException {
		super(test);
		
		// Printed at construction time, this shows which system property values the instance
		// actually read.
		System.err.println(
			"Server: " + server + ", " +
			"path to sites: " + pathToSites + ", " +
			"site: " + site
		);
	}
	
	
	public void testMainSite() throws SAXException, IOException {
		String[] portlets = { "My Andrew Email",
								"Event Calendar",
								"My Calendar",
								"My Weather (Beta)" };
		
		/**
		 * Go to the site and remove the portlets.
		 */
		response = goHome();
		assertEquals("not at the host " + server, server, response.getURL().getHost());
		
		for(int i = 0; i < portlets.length; i++) {
			// HttpUnit returns null when no table has this summary, so a portlet that is already
			// absent is simply skipped.
			WebTable table = response.getTableWithSummary(portlets[i]);
			if(table != null) {
				TableCell cell = table.getTableCell(0,0);
				// The remove link is searched for only in the table's top-left cell, and the title
				// is matched case-insensitively by HasTitlePredicate.
				WebLink[] matchingLinks = cell.getMatchingLinks(new HasTitlePredicate(),"Remove portlet");
				assertTrue("no remove button found", matchingLinks.length > 0);
				// The result of each removal is only checked for null; later lookups in this loop
				// still use the home page fetched before any removal.
				WebResponse removeResponse = matchingLinks[0].click();
				assertNotNull("error removing portlet", removeResponse);
			}
		}

		/**
		 * Now return to the "home" page and have some portlets added back.  We'll
		 * choose all the ones above.
		 */ 
		response = goHome();
		// The edit link is located by its element id, not by its text.
		WebLink editLink = response.getLinkWithID("cmuTabOnEditLink");
		assertNotNull("no edit page button found", editLink);
		WebResponse editPage = editLink.click();
		assertNotNull("error loading edit tab page", editPage);
		
		WebLink addLink = editPage.getLinkWith("Add Portlets");
		assertNotNull("no add portlets button", addLink);
		WebResponse addPage = addLink.click();
		assertNotNull("error loading add portlet page", addPage);
		
		WebForm subscriptionForm = addPage.getFormWithName("add_form");
		assertNotNull("no subscription form found", subscriptionForm);
		
		/**
		 * Use the titles of the portlets as an easy way to find
		 * the appropriate checkboxes to grab.
		 */
		for(int i = 0; i < portlets.length; i++) {
			// The add page is expected to give each checkbox an id equal to the portlet title. The
			// checkbox's name attribute is then what the form uses to tick it.
			HTMLElement elm = addPage.getElementWithID(portlets[i]);
			assertNotNull("error finding subscription checkbox for portlet: " + portlets[i], elm);
			String checkboxName = elm.getName();
			assertNotNull("no checkbox name found", checkboxName);
			assertTrue("empty checkbox name found", !checkboxName.equals(""));
			subscriptionForm.setCheckbox(checkboxName, true);
		}
		
		// The button must be named "add"; submitting through it sends that button's name and value
		// with the checked boxes.
		SubmitButton submit = subscriptionForm.getSubmitButton("add");
		assertNotNull("no submit button found", submit);
		WebResponse subscribedResponse = subscriptionForm.submit(submit);
		assertNotNull("error subscribing to portlets", subscribedResponse);
		
		// Each of the four portlets must now appear as a table whose summary is its title.
		for(int i = 0; i < portlets.length; i++) {
			WebTable table = subscribedResponse.getTableWithSummary(portlets[i]);
			assertNotNull("no " + portlets[i] + " portlet found", table);
		}
	}
	
}
