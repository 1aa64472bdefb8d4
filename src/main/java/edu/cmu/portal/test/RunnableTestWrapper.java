/*
 * Wraps a JUnit TestSuite built by reflection from a class name. As a Runnable, run() records into
 * the wrapper's own TestResult, which getTestResult() returns; as a Test, it records into the
 * caller's result.
 */
package edu.cmu.portal.test;

import java.util.Enumeration;

import junit.framework.Test;
import junit.framework.TestResult;
import junit.framework.TestSuite;

public class RunnableTestWrapper implements Runnable, Test {

    private TestSuite _test = null;
    private TestResult _testResult = new TestResult();

    public RunnableTestWrapper(String className) 
                                   throws ClassNotFoundException,
                                          InstantiationException,
                                          IllegalAccessException {

        // get test class
        Class test = Class.forName(className, true, this.getClass().getClassLoader());
        // TestSuite(Class) collects the class's test methods; Class.forName has loaded and
        // initialised the class with this wrapper's class loader.
        _test = new TestSuite(test);
        
    }

    public TestResult getTestResult() {
        return _testResult;
    }
    public Enumeration tests() {
       return _test.tests();
    }

    public void run() {
        _test.run(_testResult);
    }

    public int countTestCases() {
        return _test.countTestCases();
    }

    /**
     * Leaves the wrapper's own result untouched.
     */
    public void run(TestResult result) {
        _test.run(result);
    }
}
