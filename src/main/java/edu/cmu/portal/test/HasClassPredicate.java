package edu.cmu.portal.test;

import com.meterware.httpunit.HTMLElement;
import com.meterware.httpunit.HTMLElementPredicate;

/**
 * Predicate for determining if an HTMLElement has a specific class name.
 */
public class HasClassPredicate implements HTMLElementPredicate {

	/**
	 * Compares the whole class string ignoring case, so "box" matches "BOX" but "box wide" does
	 * not match "box".
	 */
	public boolean matchesCriteria(Object htmlElement, Object classNameToCheck) {
		boolean foundIt = false;
		HTMLElement element = (HTMLElement)htmlElement;
		
		String thisClassName = element.getClassName();
		foundIt = thisClassName.equalsIgnoreCase((String)classNameToCheck);
		return foundIt;
	}

}
