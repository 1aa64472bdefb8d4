package edu.cmu.portal.test;

import com.meterware.httpunit.HTMLElement;
import com.meterware.httpunit.HTMLElementPredicate;

public class HasTitlePredicate implements HTMLElementPredicate {

	/**
	 * @see com.meterware.httpunit.HTMLElementPredicate#matchesCriteria(Object, Object)
	 * @param htmlElement
	 * @param titleToCheck
	 * @return Whether this element has the title asked about.
	 */
	public boolean matchesCriteria(Object htmlElement, Object titleToCheck) {
		boolean foundIt = false;
		HTMLElement element = (HTMLElement)htmlElement;
		
		String thisTitle = element.getTitle();
		// Compares the whole title ignoring case. PrivatePortalTest uses this to find links titled
		// "Remove portlet".
		foundIt = thisTitle.equalsIgnoreCase((String)titleToCheck);
		
		return foundIt;
	}
}
