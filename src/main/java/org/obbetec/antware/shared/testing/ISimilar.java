package org.obbetec.antware.shared.testing;

/**
 * Interface defining the method same.  All the classes that implement this interfcace
 * can be used for testing for similarities if they are diff instances.  Useful for testing
 * persistent objects.
 * 
 */
public interface ISimilar {

    /**
     * Compare another instance to see if its similar to this
     * @param o The other instance.
     * @return True if they are similar, false otherwise.
     */
    public boolean same(Object o);
}
