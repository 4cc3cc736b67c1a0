/*
 * Sends a message by running the external mail command as a child process, writing the body to its
 * standard input and collecting its standard output and error text into this object's buffers.
 * send does the work and records the exit status, and the getters read the status and text
 * afterwards. Two StreamGobbler threads each read one child stream into its own buffer. send waits
 * for the process and both threads before it checks the status, so the text is complete even when
 * it throws.
 */
package org.obbetec.antware.shared.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class SendMail {

    private static Logger logger = new Logger("org.obbetec.antware.shared.util.SendMail");

    /**
     * Holds -1 from the start of send until the child process exits, then the process exit status.
     */
    private int exitValue;
    private StringBuffer outString;
    private StringBuffer errString;
    protected OutputStream logStream = System.out;

    /**
     * The buffers are created only here and never cleared, so text from successive send calls on
     * one instance accumulates.
     */
    public SendMail() {
        outString = new StringBuffer();
        errString = new StringBuffer();
    }

    public int getExitValue() {
        return exitValue;
    }

    public String getOutString() {
        return outString.toString();
    }

    public String getErrString() {
        return errString.toString();
    }

    public OutputStream getLogStream()
    {
        return logStream;
    }

    public void setLogStream(OutputStream logStream)
    {
        this.logStream = logStream;
    }

    /**
     * Sends mail to the specified address.
     */
    public int send(String address, String subject, String message)
    throws InterruptedException, IOException, RuntimeException {
	// Resetting first means a failure in exec or in writing the body leaves -1 here rather than
	// the status of an earlier call.
	exitValue = -1;

        if (logger.isDebugEnabled()) {
            logger.debug("Sending mail to: " + address +
            " with subject: " + subject +
            " message: " + message);
        }
        // Each array element becomes one process argument with no shell involved, so "-s " plus
        // the subject is passed as a single argument.
        String [] args = new String[3];
        args[0] = "mail";
        args[1] = "-s " + subject;
        args[2] = address;

        Process process = Runtime.getRuntime().exec(args);
        OutputStream outStream = process.getOutputStream();
        outStream.write(message.getBytes());
        // Closing standard input marks the end of the body. Without it, mail would keep waiting
        // for input and waitFor would block.
        outStream.close();

        // Both streams are drained on separate threads while waitFor blocks, so the child is not
        // stalled on a full pipe.
        StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream(), errString);
        StreamGobbler outputGobbler = new StreamGobbler(process.getInputStream(), outString);

        errorGobbler.start();
        outputGobbler.start();
        exitValue = process.waitFor();
        // Wait for both readers, so the output and error text are complete when send returns.
        errorGobbler.join();
        outputGobbler.join();

        if (logger.isDebugEnabled()) {
            logger.debug("Command returned exit status: " + exitValue);
        }

        // For example, an exit status of 1 throws here, while getExitValue returns 1 and the
        // buffers keep the collected text.
        if (exitValue != 0) {
            throw new RuntimeException( "Error executing script '" + address + "' exit value: " + exitValue);
        } else {
            if (logger.isFinerEnabled()) {
                logger.finer("Command finished with exit code: " + exitValue);
            }
        }

        return exitValue;
    }

    /**
     * As an inner class, it shares the outer logger. Each instance reads one stream until its end.
     */
    class StreamGobbler extends Thread {
	InputStream is;
	StringBuffer buffer;

	StreamGobbler(InputStream is, StringBuffer buffer) {
	    this.is = is;
	    this.buffer = buffer;
	}

	public void run() {
            if (logger.isFinerEnabled()) {
                logger.finer("Starting thread to read stream " + is);
            }

	    try {
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		String line = null;

		while ((line = br.readLine()) != null) {
		    // readLine strips line terminators, so "a\r\n" is stored as "a\n".
		    buffer.append(line).append("\n");

                    if (logger.isFinestEnabled()) {
                        logger.finest(line);
                    }
                }
		br.close();
	    } catch (IOException ioe) {
		// Lines read before the failure stay in the buffer, and the thread then finishes normally.
		ExceptionHandler.handleException(ioe);
	    }

            if (logger.isFinerEnabled()) {
                logger.finer("Finished reading stream " + is);
            }

            if (logger.isFinestEnabled()) {
                logger.finest("Stream output:\n" + buffer.toString());
            }
	}
    }

    /**
     * Sends a test message from the command line.
     */
    public static void main(String [] args)
    throws InterruptedException, IOException {
        // The arguments are only echoed. The address, subject and body are fixed values.
        for (int i=0; i < args.length; i++) {
            System.out.println("Argument " + i + " is '" + args[i] + "'");
        }

        String address = "someone@mail.example";
        String subject = "Hello World";
        String message = "This is a test message\nSent by Tester";

        SendMail mailer = new SendMail();

        try {
            mailer.send(address, subject, message);

            System.out.println("Return value: " + mailer.getExitValue());
            System.out.println("Outstring: " + mailer.getOutString());
            System.out.println("Errstring: " + mailer.getErrString());
        } catch (RuntimeException e) {
            System.out.println("Outstring: " + mailer.getOutString());
            System.out.println("Errstring: " + mailer.getErrString());

            e.printStackTrace();
            System.exit(1);
        }

        System.exit(0);
    }

}
