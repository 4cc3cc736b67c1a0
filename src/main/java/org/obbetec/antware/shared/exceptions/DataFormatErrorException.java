/*
 * Checked exception for a value that is not in its expected format; it carries only a message.
 */
package org.obbetec.antware.shared.exceptions;

/**
 * Thrown when a value does not have the expected format.
 */
public class DataFormatErrorException extends Exception {

    /**
     * Creates the exception with the given message.
     */
    public DataFormatErrorException(String pMessage) {
        super(pMessage);
    }
}
