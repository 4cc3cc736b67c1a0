/*
 * Gives callers one place to report an exception they catch but cannot rethrow; it only prints the
 * stack trace.
 */
package org.obbetec.antware.shared.util;

/**
 * Reports exceptions that a caller cannot pass on.
 */
public class ExceptionHandler {

    /**
     * Prints the exception with its stack trace on standard error.
     */
    public static void handleException(Exception pException) {
        pException.printStackTrace();
    }
}
