package edu.cmu.portal.test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestFailure;
import junit.framework.TestResult;
import junit.textui.TestRunner;

/**
 * Helpers for the tests of the jobs: running the project's tests through
 * JUnit's runner, and running a job in a process of its own. The stand-ins
 * must be running (bash stubs/start).
 */
public abstract class JobTestCase extends TestCase {

	/** Output of the SMTP stand-in, as stubs/start writes it. */
	static final File SMTP_LOG = new File("stubs/smtp.log");

	/**
	 * Every process that startJava starts, oldest first; lastProcess is the newest, and tearDown
	 * destroys all of them.
	 */
	List processes = new ArrayList();

	/** Runs the test through JUnit's text runner; fails with each failure unless it passes. */
	static void assertPasses(Test test) {
		// JUnit's text runner also prints its report to System.out, so failures show in the test
		// log as well.
		TestResult result = TestRunner.run(test);
		assertTrue(failures(result), result.wasSuccessful());
	}

	/** Runs the test, which must fail with the given message. */
	static void assertFailsWith(String message, Test test) {
		// The message must be a substring of the joined failures and error traces, so a test that
		// passes gives "" and fails this assertion.
		String failures = failures(TestRunner.run(test));
		assertTrue("expected \"" + message + "\", got: " + failures, failures.indexOf(message) >= 0);
	}

	/**
	 * Failures are listed by their toString and errors by their full stack trace, one per line.
	 */
	static String failures(TestResult result) {
		StringBuffer b = new StringBuffer();
		for (Enumeration e = result.failures(); e.hasMoreElements(); )
			b.append(e.nextElement()).append("\n");
		for (Enumeration e = result.errors(); e.hasMoreElements(); )
			b.append(((TestFailure)e.nextElement()).trace()).append("\n");
		return b.toString();
	}

	/**
	 * Starts java with the project's classpath and the given arguments,
	 * as the README runs a job; its output goes to the returned file.
	 */
	File startJava(String[] args) throws Exception {
		List command = new ArrayList();
		command.add("java");
		command.add("-cp");
		command.add("target/classes" + File.pathSeparator + "target/lib/*");
		command.add("-Dhttp.proxyHost=localhost");
		// Arguments go in as given, so JVM options must come before the main class; anything after
		// the class goes to the job's main.
		for (int i = 0; i < args.length; i++)
			command.add(args[i]);
		// Standard output and standard error go to this one file, which is deleted when the test
		// JVM exits.
		File output = File.createTempFile("job", ".out");
		output.deleteOnExit();
		processes.add(new ProcessBuilder(command).redirectErrorStream(true)
			.redirectOutput(output).start());
		return output;
	}

	Process lastProcess() {
		// With no process started yet, get(-1) throws IndexOutOfBoundsException.
		return (Process)processes.get(processes.size() - 1);
	}

	static String read(File file) throws Exception {
		// A file that does not exist yet reads as "", so waitFor keeps polling until it appears.
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
	}

	static int count(String text, String part) {
		int n = 0;
		// Overlapping matches count: "aaa" in "aaaa" gives 2. The part must not be empty, because
		// indexOf finds "" at the end again and again.
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1))
			n++;
		return n;
	}

	/** Waits until the file holds the text the given number of times; fails after a minute. */
	static String waitFor(File file, String text, int times) throws Exception {
		// Rereads the whole file every 200 ms. After 60 s the assertion fails and shows the file's
		// content.
		long end = System.currentTimeMillis() + 60000;
		while (count(read(file), text) < times) {
			assertTrue("waited for \"" + text + "\" in " + file + ":\n" + read(file),
				System.currentTimeMillis() < end);
			Thread.sleep(200);
		}
		return read(file);
	}

	/**
	 * Destroys each process whether or not it has ended, without waiting for it.
	 */
	protected void tearDown() {
		for (int i = 0; i < processes.size(); i++)
			((Process)processes.get(i)).destroy();
	}
}
