/*
 * Holds two exploratory web tests that fetch pages from a single host. One test only requests that
 * host's front page. The other crawls it in rounds, following each http or https link that stays
 * on the same host, until a round finds no URL that has not already been fetched. Each visited URL
 * and each link found is printed to standard output.
 */
package edu.cmu.portal.test;

import com.meterware.httpunit.WebLink;
import com.meterware.httpunit.WebResponse;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.callback.UnsupportedCallbackException;

import org.xml.sax.SAXException;

public class Debugging extends WebisoTestCase {

	public Debugging() throws ClassNotFoundException, InstantiationException, IllegalAccessException, IOException, UnsupportedCallbackException {
		super();
	}
	
	public Debugging(String test) throws ClassNotFoundException, InstantiationException, IllegalAccessException, IOException, UnsupportedCallbackException {
		super(test);
	}
	
	public void testWebZeroFrontPage() throws SAXException {
		WebResponse response = null;
		
		// The response is never inspected, so the test passes whenever the request completes
		// without an exception.
		response = getResponse("http://web0.portal.example");
		
		
	}
	
	public void testSpiderWebZero() throws SAXException, MalformedURLException {
		WebResponse response = null;
		WebLink[] links = null;
		// The crawl works on two sets: urls holds pages still to be fetched, and tested holds
		// every page fetched so far.
		Set urls = new HashSet();
		Set tested = new HashSet();
		
		urls.add("http://web0.portal.example");
		while(urls.size() > 0) {
			/**
			 * Using a copy of the set, iterate over it and follow links,
			 * adding newly found ones on web0 to the urls set as we go, then drop
			 * the ones already tested and start again.
			 */
			Set tmpSet = new HashSet(urls);
			// Iterating over the copy is what lets the loop body add to urls; adding to a set
			// while iterating over that same set would throw ConcurrentModificationException.
			Iterator urlIterator = tmpSet.iterator();
			while(urlIterator.hasNext()) {
				String url = (String)urlIterator.next();
				System.out.println("Trying: " + url);
				response = getResponse(url);
				links = response.getLinks();
				for(int i = 0; i < links.length; i++) {
					System.out.println("Found link: " + links[i].getURLString());
					String newUrl = links[i].getRequest().getURL().toString();
					// Links with other schemes, such as mailto or javascript, are skipped, as are
					// links to any other host.
					if((newUrl.startsWith("http:", 0) || newUrl.startsWith("https:"))
						&& links[i].getRequest().getURL().getHost().equals("web0.portal.example")) {
						urls.add(links[i].getRequest().getURL().toString());
					}
				}
				tested.add(url);
			}
			// Dropping every tested URL, including ones rediscovered in this round, is what ends
			// the outer loop once a round turns up no new pages.
			urls.removeAll(tested);
		}
	}
	
	
}
