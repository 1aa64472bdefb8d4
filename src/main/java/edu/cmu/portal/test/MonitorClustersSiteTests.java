/*
 * Runs a fixed suite of public-site tests in an endless loop. After a successful run it waits five
 * minutes. After a run with errors or failures it mails every error and failure, with its trace,
 * over SMTP and then waits five minutes. Any SMTP problem ends the process with exit status 1,
 * which also ends all later runs. suite() sets the system properties the tests read and builds
 * fresh test objects, so main calls it again on every run.
 */
package edu.cmu.portal.test;

import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;

import javax.security.auth.callback.UnsupportedCallbackException;

import junit.framework.Test;
import junit.framework.TestFailure;
import junit.framework.TestResult;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.commons.net.smtp.SMTPClient;
import org.apache.commons.net.smtp.SMTPReply;

public class MonitorClustersSiteTests {

	/**
	 * The mail server can be overridden with this system property; the constant is used only when
	 * the property is unset.
	 */
	public static String SMTP_SERVER = System.getProperty("edu.cmu.portal.test.monitor.notify.smtp-server", "smtp.portal.example");
	public static String SUBJECT = "Clusters portal monitor error report: ";
	public static String[] RECIPIENTS = { "monitor1@portal.example", "monitor2@portal.example", "monitor3@portal.example", "monitor4@portal.example" };
	public static String SENDER = "webmaster@portal.example";
	/**
	 * 300000 ms is 5 × 60 × 1000, the pause between runs.
	 */
	public static long FIVE_MINUTES = 300000;
	
	/**
	 * The properties must be set before any test is constructed, because PortalTestCase reads
	 * server, path and site when each instance is created.
	 */
	public static Test suite() {
		System.setProperty("edu.cmu.portal.test.server","my.portal.example");
		System.setProperty("edu.cmu.portal.test.path","/public/site/");
		System.setProperty("edu.cmu.portal.test.site","clusters");
		System.setProperty("edu.cmu.portal.test.callbackhandler","edu.cmu.portal.test.DumbassCallbackHandler");
		
		TestSuite suite = new TestSuite();
		try {
			suite.addTest(new PublicPortalTest("testMainSite"));
			suite.addTest(new PublicPortalTest("testExploreCarnegieMellon"));
			suite.addTest(new PublicPortalTest("testClustersPrinters"));
			suite.addTest(new PublicPortalTest("testClusterMap"));
		} catch(ClassNotFoundException e) {
			e.printStackTrace(System.err);
			// A constructor exception stops the remaining tests in the try block from being added.
			// The warning test added here fails with the exception text, so the problem reaches
			// the mailed report.
			suite.addTest(TestSuite.warning(e.toString()));
		} catch(InstantiationException e) {
			e.printStackTrace(System.err);
			suite.addTest(TestSuite.warning(e.toString()));
		} catch(IllegalAccessException e) {
			e.printStackTrace(System.err);
			suite.addTest(TestSuite.warning(e.toString()));
		} catch(IOException e) {
			e.printStackTrace(System.err);
			suite.addTest(TestSuite.warning(e.toString()));
		} catch(UnsupportedCallbackException e) {
			e.printStackTrace(System.err);
			suite.addTest(TestSuite.warning(e.toString()));
		}
		return suite;
	}
	
	public static void main(String[] args) {
		TestRunner runner = new TestRunner(System.err);
		
		/**
		 * Run the suite repeatedly.  If there are any errors or failures,
		 * mail the report to RECIPIENTS, otherwise just sleep until the
		 * next run.
		 */
		TestResult result = null;
		while(true) {
			// A fresh suite on each pass means each run gets new test instances rather than
			// reusing state from the previous run.
			result = runner.doRun(suite());
			if(result.wasSuccessful()) {
				System.err.println("Test was successful, sleeping...");
				try {
					Thread.sleep(FIVE_MINUTES);
				} catch(InterruptedException e) {
					e.printStackTrace();
				}
				// Skips both the mail step and the sleep at the bottom of the loop, so only one
				// five-minute wait happens per successful run.
				continue;
			} else {
				System.err.println("Test was not successful, sending mail...");
			}
	
			Enumeration errors = result.errors();
			Enumeration failures = result.failures();
			SMTPClient client = new SMTPClient();
			try {
				client.connect(SMTP_SERVER);
				int reply = client.getReplyCode();
				// A non-2xx greeting makes the whole monitor exit instead of retrying on the next
				// cycle.
				if(!SMTPReply.isPositiveCompletion(reply)) {  
					client.disconnect();
					System.err.println("SMTP server refused connection.");
					System.exit(1);
				}
				// In commons-net, login() sends HELO with the local host name.
				client.login();
				
				StringBuffer mesg = new StringBuffer();
				// The Subject header is written at the top of the message text, and the blank line
				// after it separates the headers from the body.
				mesg.append("Subject: ");
				mesg.append(SUBJECT);
				mesg.append(Calendar.getInstance().getTime().toString());
				mesg.append("\n\n");
				
				// In JUnit, errors are unexpected exceptions and failures are failed assertions,
				// so they are reported in separate sections.
				if(result.errorCount() > 0) {
					mesg.append("\nThe following errors were encountered in the test run:\n\n");
					while(errors.hasMoreElements()) {
						TestFailure error = (TestFailure)errors.nextElement();
						mesg.append(error.toString());
						mesg.append("\n");
						mesg.append(error.trace());
						mesg.append("\n\n");					}
				}
				
				if(result.failureCount() > 0) {
					mesg.append("\nThe following failures were encountered in the test run:\n\n");
					while(failures.hasMoreElements()) {
						TestFailure failure = (TestFailure)failures.nextElement();
						mesg.append(failure.toString());
						mesg.append("\n");
						mesg.append(failure.trace());
						mesg.append("\n\n");
					}
				}
				
				// sendSimpleMessage returns false if the server rejects any step, such as the
				// sender, a recipient or the data.
				boolean sendSuccessful = client.sendSimpleMessage(SENDER, RECIPIENTS, mesg.toString());
				if(!sendSuccessful) {
					System.err.println("Error sending mail: " + 
						client.getReplyCode() + ": " +
						client.getReplyString());
					System.exit(1);
				}
	
				client.logout();
				client.disconnect();
			} catch(IOException e) {
				// Any IOException during connect, login, send or logout ends up here. The
				// connection is closed if it is still open, and then the process exits.
				if(client.isConnected()) {
					try {
						client.disconnect();
					} catch(IOException f) {
						// no biggie
					}
				}
				System.err.println("Could not connect to SMTP server.");
				e.printStackTrace(System.err);
				System.exit(1);
			}
		
			try {
				// Reached only after mail has been sent, so a failing site is reported at most
				// once every five minutes.
				Thread.sleep(FIVE_MINUTES);
			} catch(InterruptedException e) {
				e.printStackTrace();
			}
		}
	}


}
