/*
 * Checks SendMail by sending through the system mail command, so the tests need that command to
 * accept mail for the current user. A success expects both send and getExitValue to report 0. A
 * failure expects a RuntimeException whose message ends with the exit value, with the command's
 * error output available afterwards.
 */
package org.obbetec.antware.shared.util.test;

import org.obbetec.antware.shared.testing.TIGRTestCase;
import org.obbetec.antware.shared.util.SendMail;

/**
 * This class tests SendMail against the system "mail" command.
 */
public class TestSendMail extends TIGRTestCase {

    /**
     * The constructor for the test fixture.
     *
     * @param name the name of the test case
     */
    public TestSendMail(String name) {
        super(name);
    }

    /**
     * Sends a message to the local user.
     */
    public void testSend() throws Exception {
        SendMail mailer = new SendMail();
        assertEquals(0, mailer.send(System.getProperty("user.name"), "TestSendMail",
            "Sent by TestSendMail"));
        assertEquals(0, mailer.getExitValue());
    }

    /**
     * An empty address makes mail fail, which send reports as a RuntimeException, with the
     * command's error text already read.
     */
    public void testSendFails() throws Exception {
        SendMail mailer = new SendMail();
        try {
            mailer.send("", "TestSendMail", "Not sent");
            // The error from fail is not a RuntimeException, so a send that wrongly succeeds still
            // fails the test.
            fail("An empty address should make mail fail");
        } catch (RuntimeException e) {
            assertTrue(mailer.getExitValue() != 0);
            assertTrue(e.getMessage().endsWith("exit value: " + mailer.getExitValue()));
            // The non-empty error text shows the command's error output was read before the
            // exception was thrown.
            assertTrue(mailer.getErrString().length() > 0);
        }
    }

    /**
     * Will run the tests when called from the command line.
     *
     * @param args optional name of test method
     * @exception ClassNotFoundException indicating class was not found
     */
    public static void main (String[] args) throws ClassNotFoundException {
        String className = "org.obbetec.antware.shared.util.test.TestSendMail";
        testedClass = Class.forName( className );
        parseArguments( className, args );
        runTestsFromCommandLine( className, args );
    }
}
