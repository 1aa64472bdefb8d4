/*
 * Builds a JUnit suite that runs ten copies of the PublicPortalTest suite at the same time, after
 * setting system properties for the server, path, site and callback handler class to use.
 */
package edu.cmu.portal.test;

import junit.extensions.ActiveTestSuite;
import junit.framework.Test;
import junit.framework.TestSuite;

public class TenPublicPortalTests
{

  public static Test suite () throws ClassNotFoundException
  {
    System.setProperty("edu.cmu.portal.test.server", "portal.example");
    System.setProperty("edu.cmu.portal.test.path", "/public/site/");
    System.setProperty("edu.cmu.portal.test.site", "clusters");
    System.setProperty("edu.cmu.portal.test.callbackhandler", "edu.cmu.portal.test.DumbassCallbackHandler");

    ActiveTestSuite threaded = new ActiveTestSuite();
    // ActiveTestSuite runs each added test in its own thread, so all ten copies run at once.
    for (int i = 0; i < 10; i++) {
      Class testClass = Class.forName("edu.cmu.portal.test.PublicPortalTest");
      threaded.addTest(new TestSuite(testClass));
    }

    return threaded;
  }
}
