package org.obbetec.antware.shared.util;

/**
 * Interface that describes callback methods implemented by classes that
 * make asynchronous method calls.
 *
 */
public interface ICaller
{
    /**
     * Called when processing is done.
     * @param pSuccess Function succeed.
     * @param pException If the function did not succeed this should be non-null.
     * @param pResult Result of processing.
     */
    public void callBack(boolean pSuccess, Exception pException, Object pResult);
}
