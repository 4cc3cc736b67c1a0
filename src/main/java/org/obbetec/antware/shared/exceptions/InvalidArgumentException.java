/*
 * Checked exception for a refused command line argument; ExtractArguments throws it when an option
 * has no value.
 */
package org.obbetec.antware.shared.exceptions;

/**
 * Thrown when a command line argument is not valid.
 */
public class InvalidArgumentException extends Exception {

    /**
     * Creates the exception with the given message.
     */
    public InvalidArgumentException(String pMessage) {
        super(pMessage);
    }
}
