/*
 * Runs PublicPortalTest in five threads at once, each through its own RunnableTestWrapper, waits
 * for all of them to end, then prints each thread's success flag, failure and error counts, and
 * the stack trace of every failure.
 */
package edu.cmu.portal.test;

import java.util.Enumeration;

import junit.framework.TestFailure;
import junit.framework.TestResult;

public class ThreadedTestDriver
{

  public static void main (String[] args) throws InstantiationException, 
      IllegalAccessException
  {
    int numThreads = 5;
    String testCaseClassName = "edu.cmu.portal.test.PublicPortalTest";
    RunnableTestWrapper[] testCases = new RunnableTestWrapper[numThreads];
    Thread[] testThreads = new Thread[numThreads];

    try {
      for (int i = 0; i < numThreads; i++) {
        // All wrappers and threads are built before any thread starts, so a class-loading error
        // exits before any test runs.
        testCases[i] = new RunnableTestWrapper(testCaseClassName);
        testThreads[i] = new Thread(testCases[i]);
      }
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
      System.exit(1);
    }

    for (int i = 0; i < numThreads; i++) {
      testThreads[i].start();
    }

    for (int i = 0; i < numThreads; i++) {
      try {
        // Results are read only after join; an interrupted join just prints its trace and moves on
        // to the next thread.
        testThreads[i].join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }

    for (int i = 0; i < numThreads; i++) {
      System.out.println("Thread " + (i + 1) + " results");
      TestResult result = testCases[i].getTestResult();
      System.out.print("Test was successful? " + result.wasSuccessful());
      System.out.println(", failures: " + result.failureCount() 
                           + ", errors: " + result.errorCount());
      // Only failures get stack traces here; errors are counted but their traces are not printed.
      Enumeration e = result.failures();

      while (e.hasMoreElements()) {
        TestFailure failure = (TestFailure)e.nextElement();
        failure.thrownException().printStackTrace(System.out);
      }
    }
  }
}
