/*
 * Runs ZILLION copies of one wrapped test at once, each in its own thread, and gathers their
 * outcomes in the TestResult given to run. This object listens to each wrapper's own TestResult
 * and forwards every callback to that shared result while holding a lock on it, so allResults must
 * be set before any thread starts. run returns only after every thread has finished.
 */
package edu.cmu.portal.test;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestListener;
import junit.framework.TestResult;

public class ZillionThreadedTests implements Test, TestListener
{
    public static final int ZILLION = 5;
    RunnableTestWrapper[] tests = new RunnableTestWrapper[ZILLION];
    List threads = new ArrayList(ZILLION);
    private TestResult allResults;

    public ZillionThreadedTests() throws ClassNotFoundException,
	    InstantiationException, IllegalAccessException {
	for (int i = 0; i < tests.length; i++) {
	    tests[i] = new RunnableTestWrapper("edu.cmu.portal.test.PublicPortalTest");
	    tests[i].getTestResult().addListener(this);
	}
    }

    public int countTestCases()
    {
	// Assumes every wrapper holds the same tests; with four cases per wrapper this reports 5 * 4 =
	// 20.
	return ZILLION * tests[0].countTestCases();
    }

    public void run(TestResult result)
    {
	allResults = result;
	int i = 0;
	// a thread starts only once, so make new ones for every run
	threads.clear();
	for (i = 0; i < tests.length; i++)
	    threads.add(new Thread(tests[i]));
	for (Iterator it = threads.iterator(); it.hasNext(); )
	{
		Thread thread = (Thread)it.next();
		thread.start();
	}
	// Joining only after every thread has started lets them run together; joining in the start
	// loop would run them one by one.
	for (Iterator it = threads.iterator(); it.hasNext(); )
	{
		Thread thread = (Thread)it.next();
		try {
			thread.join();
		} catch (InterruptedException e) {
			throw new RuntimeException("Thread was interrupted.", e);
		}
	}
    }

    public void addError(Test test, Throwable ex) {
	// Callbacks arrive from several threads at once, so each one locks the shared result.
	synchronized(allResults) {
	    allResults.addError(test, ex);
	}
    }
    public void addFailure(Test test,
	    AssertionFailedError failure) {
	synchronized(allResults) {
	    allResults.addFailure(test, failure);
	}
    }
    public void endTest(Test test) {
	synchronized(allResults) {
	    allResults.endTest(test);
	}
    }
    public void startTest(Test test) {
	synchronized(allResults) {
	    allResults.startTest(test);
	}
    }
}
