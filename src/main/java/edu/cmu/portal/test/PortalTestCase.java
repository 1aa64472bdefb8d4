package edu.cmu.portal.test;

import com.meterware.httpunit.GetMethodWebRequest;
import com.meterware.httpunit.HTMLElement;
import com.meterware.httpunit.HTMLElementPredicate;
import com.meterware.httpunit.TableCell;
import com.meterware.httpunit.WebLink;
import com.meterware.httpunit.WebRequest;
import com.meterware.httpunit.WebResponse;
import com.meterware.httpunit.WebTable;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.security.auth.callback.UnsupportedCallbackException;

import org.xml.sax.SAXException;

/**
 * Base class for Portal test cases. 
 */
public abstract class PortalTestCase extends WebisoTestCase {

	/**
	 * Shared, stateless predicates: one instance serves every test.
	 */
	static HTMLElementPredicate hasClassPredicate = new HasClassPredicate();
	static HTMLElementPredicate portalTabPredicate = new PortalTabPredicate();
	/**
	 * These are read once per instance at construction, so the suite classes set the properties
	 * before creating tests. Otherwise the defaults apply.
	 */
	public String server = System.getProperty("edu.cmu.portal.test.server","my.portal.example");
	public String site = System.getProperty("edu.cmu.portal.test.site","mycmu");
	public String pathToSites = System.getProperty("edu.cmu.portal.test.path","/site/");

	public String getPathToSites() {
		return pathToSites;
	}

	public void setPathToSites(String pathToSites) {
		this.pathToSites = pathToSites;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public PortalTestCase(String test) throws ClassNotFoundException, InstantiationException, IllegalAccessException, IOException, UnsupportedCallbackException {
		super(test);
	}

	
	/**
	 * Retrive the portlet with the given name from the current
	 * page.  Searches for elements with the mathing name.
	 * @param name
	 * @return HTMLElement
	 */
	public HTMLElement getPortlet(String name) {
		HTMLElement[] portlets = null;
		WebResponse currentPage = wc.getCurrentPage();
		assertNotNull("getting current page to fetch portlet: " + name, currentPage);
	
		try {
			portlets = currentPage.getElementsWithName(name);
		} catch (SAXException e) {
			e.printStackTrace();
			fail("SAX Exception fetching portlet (" + name + "): " + e);
		} catch(Exception e) {
			e.printStackTrace();
			fail("Exception fetching portlet (" + name + "): " + e);
		}
			
		// Exactly one element with the name is required, so zero or duplicates fail the test. If
		// the lookup threw, fail() has already ended the test, so portlets is not null here.
		assertEquals("trying to fetch portlet: " + name, 1, portlets.length);
		return portlets[0];
	}
	
	
	/**
	 * Convenience method to get the tables with the given class name.
	 * If there are none, this will return a zero-length array of WebTables.
	 * Fails if a SAXException is thrown.  If no page has been loaded,
	 * this will probably throw an exception.
	 * @param className
	 * @return WebTable[]
	 */
	public WebTable[] getTablesWithClass(String className) {
		WebResponse response = null;
		WebTable[] tables = null;
		
		response = wc.getCurrentPage();
		try {
			// Matches on the whole class string, ignoring case.
			tables = response.getMatchingTables(hasClassPredicate, className);
		} catch(SAXException e) {
			e.printStackTrace();
			fail("SAX Exception getting tables with class: " + className);
		}
		
		return tables;
	}
	
	
	/**
	 * Convenience method to get the table cells with the given class name
	 * from the given table.
	 * @param table
	 * @param className
	 * @return TableCell[]
	 */
	public TableCell[] getTableCellsWithClass(WebTable table, String className) {
		List matchingCells = new LinkedList();
		
		for(int i = 0; i < table.getRowCount(); i++) {
			for(int j = 0; j < table.getColumnCount(); j++) {
				TableCell cell = table.getTableCell(i, j);
				// className is the receiver, so a cell with no class name simply does not match.
				if(className.equalsIgnoreCase(cell.getClassName())) {
					matchingCells.add(cell);
				}
			}
		}
		
		return (TableCell[])matchingCells.toArray(new TableCell[0]);
	}
	
	
	/**
	 * Go to the tab with the given name, and return the 
	 * resulting page as a WebResponse.  In doing so,
	 * the browser client's current page is also updated.
	 * @param name
	 * @return WebResponse
	 * @throws Exception
	 */
	public WebResponse goToTab(String name) throws Exception {
		WebResponse newTab = null;
		WebRequest newTabRequest = null;
		WebLink[] links = null;
		WebResponse currentPage = wc.getCurrentPage();

		try {
			links = currentPage.getMatchingLinks(portalTabPredicate, name);
		} catch(SAXException e) {
			e.printStackTrace();
			fail("SAX Exception fetching link for tab: " + name);
		} catch(RuntimeException e) {
			e.printStackTrace();
			fail("Runtime Exception " + e + " fetching link for tab: " + name);
		}

		// Exactly one link with the tab's text must exist. A missing or repeated tab fails here.
		assertEquals("Wrong number of links for tab: " + name, 1, links.length);
		// A new GET request for the link's URL is sent through getResponse.
		newTabRequest = new GetMethodWebRequest(links[0].getRequest().getURL().toString());
		return getResponse(newTabRequest);
	}
	
	
	/**
	 * This represents the "set up" test, since it leaves the browser client in
	 * a defined state and may be called by any other test to go to the front
	 * page of the portal.
	 * @return WebResponse
	 */
	public WebResponse goHome() {
		// The parts are joined as given, so pathToSites must begin and end with "/".
		return getResponse("http://" + server + pathToSites + site);
	}
	
	
	/**
	 * Overrides WebisoTestCase#setUp.
	 */
	protected void setUp() {
		super.setUp();
	}

}
