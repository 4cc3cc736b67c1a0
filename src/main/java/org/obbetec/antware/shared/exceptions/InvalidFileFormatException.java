/*
 * Checked exception for a file whose content is not in the expected layout; it carries only a
 * message.
 */
package org.obbetec.antware.shared.exceptions;

/**
 * Thrown when a file does not have the expected format.
 */
public class InvalidFileFormatException extends Exception {

    /**
     * Creates the exception with the given message.
     */
    public InvalidFileFormatException(String pMessage) {
        super(pMessage);
    }
}
