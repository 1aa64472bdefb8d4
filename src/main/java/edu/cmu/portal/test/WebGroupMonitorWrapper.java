/*
 * Loads a JUnit Test whose class is named by a system property and runs it in an endless loop at a
 * fixed interval. The SMTP server, subject prefix, comma-separated recipients, sender and interval
 * all come from system properties, with built-in defaults. After a failed run it connects to the
 * SMTP server and builds a plain message with a Subject header carrying the current time and the
 * text and trace of each error and failure, then sends it to every recipient. Any SMTP problem
 * ends the process, while a successful run only logs and sleeps.
 */
package edu.cmu.portal.test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

import junit.framework.Test;
import junit.framework.TestFailure;
import junit.framework.TestResult;
import junit.textui.TestRunner;

import org.apache.commons.net.smtp.SMTPClient;
import org.apache.commons.net.smtp.SMTPReply;

/**
 * This class wraps around an underlying JUnit test suite.  If tests
 * fail, then it sends a notification email; if they don't, it just
 * goes back to sleep and waits until it's time to run again.
 */
public class WebGroupMonitorWrapper
{

  /**
   * Held as a string because it is the default for a property later read through Long.parseLong;
   * 300000 ms is 5 minutes.
   */
  public static String FIVE_MINUTES = "300000";    // 5 minutes

  public static void main (String[] args) throws ClassNotFoundException, 
      InstantiationException, IllegalAccessException
  {
    String smtpServer = System.getProperty(
                            "edu.cmu.portal.test.monitor.notify.smtp-server", 
                            "smtp.monitor.example");
    String subject = System.getProperty("edu.cmu.portal.test.monitor.notify.subject-prefix", 
                                        "Clusters portal monitor error report: "
                                        
                          );
    String recipientList = System.getProperty("edu.cmu.portal.test.monitor.notify.recipient-list", 
                                              "alerts1@monitor.example,alerts2@monitor.example,alerts3@monitor.example,alerts4@monitor.example");
    String sender = System.getProperty("edu.cmu.portal.test.monitor.notify.from-address", 
                                       "webmaster@monitor.example");
    // A non-numeric interval value throws NumberFormatException and stops the monitor before any
    // test runs.
    long pollingInterval = Long.parseLong(System.getProperty(
                                              "edu.cmu.portal.test.monitor.polling-interval", 
                                              FIVE_MINUTES));
    String testName = System.getProperty("edu.cmu.portal.test.monitor.test-suite");
    if (testName == null) {
      System.err.println("Error: No test suite specified");
      System.exit(1);
    }
    
    Class testClass = Class.forName(testName);
    // The named class needs a public no-argument constructor and must implement Test; otherwise
    // newInstance or the cast throws.
    Test test = (Test)testClass.newInstance();

    TestRunner runner = new TestRunner(System.err);

    // StringTokenizer skips empty fields, so "a,,b" gives two recipients; spaces around addresses
    // are kept.
    StringTokenizer strTok = new StringTokenizer(recipientList, ",");
    List recipients = new ArrayList();
    while (strTok.hasMoreTokens())
      recipients.add(strTok.nextToken());
    
    while (true) {
      // The same Test instance is run again on each cycle, and the runner's progress output goes
      // to standard error.
      TestResult result = runner.doRun(test);

      if (result.wasSuccessful())
        System.err.println("Test was successful, sleeping...");
      else {
        System.err.println("Test was not successful, sending mail...");

        Enumeration errors = result.errors();
        Enumeration failures = result.failures();

        SMTPClient client = new SMTPClient();

        try {
          client.connect(smtpServer);
          int reply = client.getReplyCode();
          // Only a 2xx greeting is accepted; anything else disconnects and exits the whole
          // monitor, ending all future polling.
          if (!SMTPReply.isPositiveCompletion(reply)) {
            client.disconnect();
            System.err.println("SMTP server refused connection.");
            System.exit(1);
          }

          // login sends the SMTP greeting command that must come before the sender and recipients.
          client.login();

          StringBuffer mesg = new StringBuffer();

          // The message's only header is Subject: the prefix followed by the current date and
          // time; the blank line after it starts the body.
          mesg.append("Subject: ");
          mesg.append(subject);
          mesg.append(Calendar.getInstance().getTime().toString());
          mesg.append("\n\n");

          if (result.errorCount() > 0) {
            mesg.append("\nThe following errors were encountered in the test run:\n\n");

            while (errors.hasMoreElements()) {
              TestFailure error = (TestFailure)errors.nextElement();
              mesg.append(error.toString());
              mesg.append("\n");
              mesg.append(error.trace());
              mesg.append("\n\n");
            }
          }

          if (result.failureCount() > 0) {
            mesg.append("\nThe following failures were encountered in the test run:\n\n");

            while (failures.hasMoreElements()) {
              TestFailure failure = (TestFailure)failures.nextElement();
              mesg.append(failure.toString());
              mesg.append("\n");
              mesg.append(failure.trace());
              mesg.append("\n\n");
            }
          }

          // sendSimpleMessage sends the sender, each recipient and the message data in one call,
          // and returns false on a negative server reply.
          boolean sendSuccessful = client.sendSimpleMessage(sender,
              (String[])recipients.toArray(new String[0]), mesg.toString());
          if (!sendSuccessful) {
            System.err.println("Error sending mail: " 
                                 + client.getReplyCode() + ": " + client.getReplyString());
            System.exit(1);
          }

          client.logout();
          client.disconnect();
        } catch (IOException e) {
          // The disconnect error is ignored because the process exits right after.
          if (client.isConnected()) {
            try {
              client.disconnect();
            } catch (IOException f) {

              // do nothing
            }
          }

          System.err.println("Could not connect to SMTP server.");
          e.printStackTrace(System.err);
          System.exit(1);
        }

      }

      try {
        // Both outcomes reach this sleep; an interrupt only cuts the wait short and the loop runs
        // the test again.
        Thread.sleep(pollingInterval);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }

  }

}
