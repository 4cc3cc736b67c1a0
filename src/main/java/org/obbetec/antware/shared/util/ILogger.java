package org.obbetec.antware.shared.util;

import java.io.OutputStream;

/**
 * Defines an interface for an object that can be used in
 * log4j logging to an output stream (such as System.out,
 * system.err, or a file).
 */

public interface ILogger {
    /**
     * Stream that log output is written to; setLogStream replaces it.
     */
    public OutputStream getLogStream();

    public void setLogStream(OutputStream pLogStream);
}
