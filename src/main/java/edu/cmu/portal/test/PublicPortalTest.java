/*
 * HttpUnit tests that load the portal's public home page and check its portlets, links and
 * combined search form. Each test begins by setting the inherited response field from goHome(),
 * then finds a portlet by its table's summary attribute and walks nested table cells by index. The
 * search tests first fetch the external search page directly with getResponse, then submit the
 * portal's search form with the same type and query, and compare one fragment of both pages. The
 * host checks use the inherited server value.
 */
package edu.cmu.portal.test;

import com.meterware.httpunit.GetMethodWebRequest;
import com.meterware.httpunit.SubmitButton;
import com.meterware.httpunit.TableCell;
import com.meterware.httpunit.WebForm;
import com.meterware.httpunit.WebImage;
import com.meterware.httpunit.WebLink;
import com.meterware.httpunit.WebRequest;
import com.meterware.httpunit.WebResponse;
import com.meterware.httpunit.WebTable;

import java.io.IOException;

import javax.security.auth.callback.UnsupportedCallbackException;

import org.xml.sax.SAXException;

public class PublicPortalTest extends PortalTestCase {

    /**
     * Constructor specifying name of the test case
     * @param test the test name
     */
    public PublicPortalTest(String test) 
                              throws ClassNotFoundException,
                                     InstantiationException,
                                     IllegalAccessException,
                                     IOException,
                                     UnsupportedCallbackException  {
        super(test);
    }
    /**
     * Test to verify that the main site response contains expected portlets
     * @throws SAXException 
     * @throws IOException 
     */
    public void testMainSite() throws SAXException, IOException {

        response = goHome();
        // The host of the response URL must equal the inherited server value exactly, so a page
        // served from any other host fails before any portlet is checked.
        assertEquals("not at the host " + server, server, response.getURL().getHost());
        String portlets[] = {"Explore Carnegie Mellon", 
                             "Cluster Information",
                             "Cluster Software",
                             "Event Calendar",
                             "Cluster Printers",
                             "Cluster Map"};

        // Each listed title must match the summary attribute of some table on the page; the first
        // missing portlet fails the test and the remaining titles are not checked.
        for (int i=0; i< portlets.length; i++) {
            WebTable table = response.getTableWithSummary(portlets[i]);
            assertNotNull("no " + portlets[i] + " portlet found", table);
        }
    }
    /**
     * Test to verify that the "Expand" button in "Explore Carnegie Mellon" exists
     * @throws SAXException 
     * @throws IOException 
     */
    public void testExploreCarnegieMellon() throws SAXException, IOException {

        response = goHome();
        assertEquals("not at the host " + server, server, response.getURL().getHost());
        WebTable table = response.getTableWithSummary("Explore Carnegie Mellon");
        assertNotNull("no Explore Carnegie Mellon portlet found", table);
        // Cell (1,0) is the first cell of the second row; the Expand link is searched only inside
        // that cell, so a link elsewhere in the portlet does not count.
        TableCell cell = table.getTableCell(1,0);
        assertNotNull("unknown structure encountered", cell);
        WebLink link = cell.getLinkWith("Expand");
        assertNotNull("\"Expand\" link found", link);
    }
    /**
     * Test to verify that the "Name" header is present in the Cluster Printers portlet
     * @throws SAXException 
     * @throws IOException 
     */
    public void testClustersPrinters() throws SAXException, IOException {

        response = goHome();
        assertEquals("not at the host " + server, server, response.getURL().getHost());
        WebTable table = response.getTableWithSummary("Cluster Printers");
        assertNotNull("no Cluster Printers portlet found", table);
        TableCell cell = table.getTableCell(1,0);
        assertNotNull("unknown structure encountered", cell);
        // Descends one nesting level: the first table inside the cell, then its top-left cell. If
        // getTables() returns an empty array, index 0 throws before the assertion runs.
        TableCell cell2 = cell.getTables()[0].getTableCell(0, 0);
        assertNotNull("unknown structure encountered", cell2);

        // Two more levels of the same step, each taking the first nested table and its cell (0,0),
        // so the header is expected three tables below the portlet's cell (1,0).
        TableCell cell3 = cell2.getTables()[0].getTableCell(0,0).getTables()[0].getTableCell(0,0);
        assertNotNull("\"Name\" header cell not found", cell3);

        String expectedText = "Name";
        // asText() can carry whitespace from the markup, so it is trimmed; the comparison below is
        // exact and case-sensitive, so "name" or "Names" fails.
        String receivedText = cell3.asText().trim();
        assertTrue("Expected cell to contain text: " + expectedText + ", but it contains: " + receivedText, 
                receivedText.equals(expectedText));
    }
    /**
     * Test to verify that the "Map of Clusters" (image) is present in the Cluster Map portlet
     * @throws SAXException 
     * @throws IOException 
     */
    public void testClusterMap() throws SAXException, IOException {

        response = goHome();
        assertEquals("not at the host " + server, server, response.getURL().getHost());
        WebTable table = response.getTableWithSummary("Cluster Map");
        assertNotNull("no Cluster Map portlet found", table);
        TableCell cell = table.getTableCell(1,0);
        assertNotNull("unknown structure encountered", cell);
        // Matched by alt text, not by image source, so renaming the image file keeps this passing
        // while changing the alt text breaks it.
        WebImage image = cell.getImageWithAltText("Map of Clusters");
        assertNotNull("cluster map image not found", image);
    }
    /**
     * A Simple Google search (CMU) should return a result page with the Google search form
     * @throws SAXException 
     * @throws IOException 
     */
    public void testCombinedSearchCMU() throws SAXException, IOException {
        response = goHome();
        String googleFormName = "gs";
        String searchType     = "cmu";
        String searchString   = "foo";
        // Queries the external site search directly with the same string the portal form will
        // send, so a missing gs form here points at the external service rather than the portal.
        String underlyingSearchUrl  = "http://www.google.com/u/cmu?sitesearch=cmu.edu&q=" + searchString;
        
        WebResponse myResponse = null;
        WebRequest myRequest = null;
        myRequest = new GetMethodWebRequest(underlyingSearchUrl);
        myResponse = getResponse(myRequest);
        assertNotNull("underlying search failed", myResponse);
        WebForm underlyingResponseForm = myResponse.getFormWithName(googleFormName);
        assertNotNull("error parsing underlying search response", underlyingResponseForm);

        assertNotNull("error getting the home page", response);
        // The form is looked up by name on the home page loaded at the start of this test.
        WebForm form = response.getFormWithName("CmuCompositeSearch");
        assertNotNull("error getting form", form);
        // Submits with the form's first submit button; a form with no submit button throws at
        // index 0.
        SubmitButton button = form.getSubmitButtons()[0];
        // The type values used in these tests, "cmu", "google" and "directory", are each paired
        // with a different external search URL.
        form.setParameter("type", searchType);
        form.setParameter("string", searchString);
        WebResponse formSubmitResponse = form.submit(button);
        assertNotNull("form submit failed", formSubmitResponse);
        // Passing only requires that the portal's result page has a form named gs, as the direct
        // search page did; the results themselves are not compared.
        WebForm portalResponseForm = formSubmitResponse.getFormWithName(googleFormName);
        assertNotNull("error parsing portal search response", portalResponseForm);
    }
    /**
     * A Simple Google search (WWW) should return underlying Google search results
     * @throws SAXException 
     * @throws IOException 
     */
    public void testCombinedSearchWWW() throws SAXException, IOException {
        response = goHome();
        String searchType     = "google";
        String searchString   = "foo";
        String underlyingSearchUrl  = "http://www.google.com/search?q=" + searchString;
        
        WebResponse myResponse = null;
        WebRequest myRequest = null;

        myRequest = new GetMethodWebRequest(underlyingSearchUrl);
        myResponse = getResponse(myRequest);
        assertNotNull("underlying search failed", myResponse);
        // The third table on the external results page (index 2) is taken as the results banner,
        // and the text of its first cell is the value compared at the end.
        WebTable underlyingResultTable = myResponse.getTables()[2];
        TableCell underlyingResultBannerCell = underlyingResultTable.getTableCell(0,0);
        String underlyingSearchedFrom = underlyingResultBannerCell.asText();
        
        assertNotNull("error getting the home page", response);
        WebForm form = response.getFormWithName("CmuCompositeSearch");
        assertNotNull("error getting form", form);
        SubmitButton button = form.getSubmitButtons()[0];
        form.setParameter("type", searchType);
        form.setParameter("string", searchString);
        WebResponse formSubmitResponse = form.submit(button);
        assertNotNull("form submit failed", formSubmitResponse);
        
        // Same index path on the portal's page; the final assertion passes only if both pages put
        // the banner in their third table with identical text, so an extra table before it on
        // either page changes what is compared.
        WebTable portalResultTable = formSubmitResponse.getTables()[2];
        TableCell portalResultBannerCell = portalResultTable.getTableCell(0,0);
        String portalSearchedFrom = portalResultBannerCell.asText();

        assertEquals("underlying search results and portal search results inconsistent", underlyingSearchedFrom, portalSearchedFrom);
    }
    /**
     * A Simple directory search should return underlying LDAP results
     * @throws SAXException 
     * @throws IOException 
     */
    public void testCombinedSearchDirectory() throws SAXException, IOException {
        response = goHome();
        String searchType     = "directory";
        String searchString   = "Jordan Sample";
        String underlyingSearchUrl  = "http://directory.example/ldap/search?SIMPLE=" + searchString;
        
        WebResponse myResponse = null;
        WebRequest myRequest = null;

        myRequest = new GetMethodWebRequest(underlyingSearchUrl);
        myResponse = getResponse(myRequest);
        assertNotNull("underlying search failed", myResponse);
        
        assertNotNull("error getting the home page", response);
        WebForm form = response.getFormWithName("CmuCompositeSearch");
        assertNotNull("error getting form", form);
        SubmitButton button = form.getSubmitButtons()[0];
        form.setParameter("type", searchType);
        form.setParameter("string", searchString);
        WebResponse formSubmitResponse = form.submit(button);
        assertNotNull("form submit failed", formSubmitResponse);
        

        // Only page titles are compared; individual result entries are not checked.
        String underlyingSearchedFrom = myResponse.getTitle();
        String portalSearchedFrom = formSubmitResponse.getTitle();
        assertEquals("underlying search results and portal search results inconsistent", 
                underlyingSearchedFrom, 
                portalSearchedFrom);
    }
    /**
     * Test to verify that the event calendar portlet shows expected results
     * @throws SAXException 
     * @throws IOException 
     */
    public void testEventCalendarPortlet() throws SAXException, IOException {

        response = goHome();
        String portletName = "Event Calendar";
        WebTable table = response.getTableWithSummary(portletName);
        assertNotNull("no Event Calendar portlet found", table);
        TableCell cell = table.getTableCell(1,0);
        assertNotNull("unknown structure encountered", cell);
        WebLink link = cell.getLinkWith("View Events");
        // The failure message includes the cell's full text, showing what the cell held in place
        // of the link.
        assertNotNull("no view events link found in table cell: " + cell.asText(), link);
        
        // Follows the link and checks only that a response came back; the content of the events
        // page is not inspected.
        WebResponse clickResponse = link.click();
        assertNotNull(clickResponse);
    }
    /**
     * Test to verify that the links to navigate to the private site are present
     * @throws SAXException 
     * @throws IOException 
     */
    public void testNavigateToPrivateSite() throws SAXException, IOException {
        
        response = goHome();
        // Takes the first link whose text contains this string.
        WebLink link = response.getLinkWith("my.cmu.edu");
        assertNotNull("no login link found",link);
        // The href must match this URL string exactly, including the trailing slash.
        assertTrue("error finding login button",link.getURLString().equals("http://portal.example/"));

        // Request the link target directly instead of clicking the link
        WebResponse clickResponse = getResponse(link.getURLString());
        assertNotNull(clickResponse);
    }
}
