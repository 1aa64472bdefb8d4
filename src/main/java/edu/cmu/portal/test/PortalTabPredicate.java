package edu.cmu.portal.test;

import com.meterware.httpunit.HTMLElementPredicate;
import com.meterware.httpunit.WebLink;

public class PortalTabPredicate implements HTMLElementPredicate {

	/**
	 * If this link has the name equal to the tab name we're 
	 * looking for, return true.
	 * @param htmlElement The link to examine
	 * @param tabName The name of the tab we're looking for the link for.
	 * @return boolean
	 */
	public boolean matchesCriteria(Object htmlElement, Object tabName) {
		// Delegates to HttpUnit's link text match, so a tab is found by its visible link text.
		HTMLElementPredicate hasName = WebLink.MATCH_TEXT;
		
		
		if(hasName.matchesCriteria(htmlElement, tabName)) {
			return true;
		}
		return false;
	}
}
