package org.obbetec.antware.shared.util;

import java.io.OutputStream;

/**
 * Defines interface for a type that can provide an resource to log an exception 
 */
public interface IExceptionSource {
	/**
	 * Stream on which this source's exceptions are to be logged.
	 */
	public OutputStream getLogStream();
}
