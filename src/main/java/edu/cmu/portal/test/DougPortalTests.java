/*
 * Contains one test that loads the configured home page, checks that it is on the configured
 * server host, and then opens one named tab.
 */
package edu.cmu.portal.test;

import java.io.IOException;

import javax.security.auth.callback.UnsupportedCallbackException;

public class DougPortalTests extends PortalTestCase {

	public DougPortalTests(String test) throws ClassNotFoundException, InstantiationException, IllegalAccessException, IOException, UnsupportedCallbackException {
		super(test);
	}
	
	protected void setUp() {
		super.setUp();
	}

	public void testSite() throws Exception {
		response = goHome();
		assertEquals(server, response.getURL().getHost());
		// goToTab fails the test unless exactly one link on the page has this text.
		response = goToTab("Academics");
	}
}
