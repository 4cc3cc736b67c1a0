package org.obbetec.antware.shared.testing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jdom.Attribute;
import org.obbetec.antware.shared.util.Logger;
import org.obbetec.antware.shared.util.XMLUtils;

/**
 * Utility methods to test for similarity between two objects.  The definition of similarity
 * varies based on the type of object. However, if the two objects are the same instance, they
 * will be same both by the criterion of equality and the criterion of similarity.
 * 
 */
public class SimilarityUtils {

	/** The logger instance. */
	private static Logger logger = new Logger("org.obbetec.antware.shared.testing.SimilarityUtils");

	/**
	 * Method areCollectionsSimilar.
	 * @param collection1 The first collection
	 * @param collection2 Second collection
	 * @return boolean, true if the two collections are similar by the definition
	 * of similarity, for collections.
	 */
	public static boolean areCollectionsSimilar(Collection collection1, Collection collection2) {
		// Two null collections count as similar; exactly one null does not.
		if (collection1 == null && collection2 == null) {
			return true;
		}
		if (collection1 == null || collection2 == null) {
			if (logger.isFinerEnabled()) {
				logger.finer("One of the collections is null. First: " + collection1 + " Second: " + collection2);
			}
			return false;
		}
		// Checking size first keeps the element search below from counting a collection as similar
		// to a larger one that contains it.
		if (collection1.size() != collection2.size()) {
			if (logger.isFinerEnabled()) {
				logger.finer("The two collections have different sizes.");
			}
			return false;
		}
		boolean found = true;
		ISimilar vecItemFirst = null;
		ISimilar vecItemSecond = null;
		Object firstObj = null;
		Object secondObj = null;
		Iterator firstIterator = collection1.iterator();
		Iterator secondIterator = null;
		// Elements of the second collection that are still unmatched.
		Collection unmatched = new ArrayList(collection2);
		// Empty collections of equal size skip this loop, and found stays true, so they are
		// similar. Order is ignored: each element of the first is searched for anywhere in the
		// second.
		while (firstIterator.hasNext()) {
			firstObj = firstIterator.next();
			vecItemFirst = null;
			if (firstObj instanceof ISimilar) {
				vecItemFirst = (ISimilar) firstObj;
			}
			// A matched element of the second collection is removed from unmatched, so it can
			// satisfy only one element of the first.
			found = false;
			secondIterator = unmatched.iterator();
			while (secondIterator.hasNext()) {
				secondObj = secondIterator.next();
				vecItemSecond = null;
				if (secondObj instanceof ISimilar) {
					vecItemSecond = (ISimilar) secondObj;
				}
				if (firstObj instanceof ISimilar && secondObj instanceof ISimilar) {
					// ISimilar items of different classes are never passed to same; the search
					// moves on to the next candidate.
					if (vecItemFirst.getClass() != vecItemSecond.getClass()) {
						continue;
					}
					found = vecItemFirst.same(vecItemSecond);
				}
				else if (firstObj instanceof Attribute && secondObj instanceof Attribute) {
					found = XMLUtils.compareAttribute((Attribute) firstObj, (Attribute) secondObj);
				} else {
					// Mixed pairs, such as an ISimilar against a String, fall through to equals.
					found = firstObj.equals(secondObj);
				}
				if (found) {
					secondIterator.remove();
					break;
				}
			}
			if (!found) {
				break;
			}
		}
		// After a break, firstObj holds the element that found no match.
		if (!found && logger.isFinerEnabled()) {
			logger.finer("The element " + firstObj + " does not have matching element.");
		}
		return found;
	}

	/**
	 * Method areMapsSimilar.
	 * @param map1
	 * @param map2
	 * @return boolean
	 */
	public static boolean areMapsSimilar(Map map1, Map map2) {
		if (logger.isFinestEnabled()) {
			logger.finest("Comparing map " + map1 + " \nand \n" + map2);
		}
		// Unlike areCollectionsSimilar, neither map may be null here.
		if (map1.size() != map2.size()) {
			if (logger.isFinestEnabled()) {
				logger.finest("Map sizes do not match.");
			}
			return false;
		}
		boolean found = true;
		Object firstObj = null;
		Object secondObj = null;
		Iterator firstIterator = map1.keySet().iterator();
		Iterator secondIterator = null;
		while (firstIterator.hasNext()) {
			firstObj = firstIterator.next();
			found = false;
			if (logger.isFinestEnabled()) {
				logger.finest("Attempting to find a match for element with key '" + firstObj + "'");
			}
			secondIterator = map2.keySet().iterator();
			while (secondIterator.hasNext()) {
				secondObj = secondIterator.next();
				if (logger.isFinestEnabled()) {
					logger.finest("  comparing to element with key '" + secondObj + "'");
				}
				// Keys are matched by a linear scan, so a key that is only similar, not equal, can
				// still pair up.
				if (firstObj instanceof ISimilar && secondObj instanceof ISimilar) {
					found = ((ISimilar) firstObj).same(secondObj);
				} else {
					found = firstObj.equals(secondObj);
				}
				// A key with a different value does not end the search; another similar key in the
				// second map may still match.
				if (!found) {
					continue;
				}
				Object firstVal = map1.get(firstObj);
				// The value is looked up under the matching key of the second map, which may
				// differ from firstObj.
				Object secondVal = map2.get(secondObj);
				if (firstVal instanceof ISimilar && secondVal instanceof ISimilar) {
					if (logger.isFinerEnabled()) {
						logger.finer("Both the values are instances of ISimilar. Delegating comparison.");
					}
					found = ((ISimilar) firstVal).same(secondVal);
				} else if (firstVal instanceof Collection && secondVal instanceof Collection) {
					if (logger.isFinerEnabled()) {
						logger.finer("Both the values are instances of Collection. Delegating comparison.");
					}
					found = areCollectionsSimilar((Collection) firstVal, (Collection) secondVal);
				} else if (firstVal instanceof Map && secondVal instanceof Map) {
					if (logger.isFinerEnabled()) {
						logger.finer("Both the values are instances of Map. Delegating comparison.");
					}
					found = areMapsSimilar((Map) firstVal, (Map) secondVal);
				} else {
					if (logger.isFinerEnabled()) {
						logger.finer("Using object comparison.");
					}
					found = firstVal.equals(secondVal);
				}
				if (found) {
					break;
				}
			}
			if (!found) {
				if (logger.isFinestEnabled()) {
					logger.finest("The entries for key " + firstObj + " do not match.");
					logger.finest("First entry: " + map1.get(firstObj));
					logger.finest("Second entry: " + map2.get(firstObj));
				}
				break;
			}
		}
		return found;
	}

	/**
	 * Method areHashtablesSimilar.
	 * @param hashtable1 First hash table
	 * @param hashtable2 second hashtable for comparison
	 * @return boolean True if the two hashtables are equal by the definition of
	 * equality for hashtables. False otherwise.
	 */
	public static boolean areHashtablesSimilar(Hashtable hashtable1, Hashtable hashtable2) {
		if (hashtable1.size() != hashtable2.size()) {
			if (logger.isFinestEnabled()) {
				logger.finest("First: " + hashtable1 + "\nSecond: " + hashtable2);
			}
			return false;
		}
		boolean found = true;
		ISimilar vecItemFirst = null;
		ISimilar vecItemSecond = null;
		Iterator firstIterator = hashtable1.keySet().iterator();
		Iterator secondIterator = null;
		while (firstIterator.hasNext()) {
			// Every key of both tables must implement ISimilar, otherwise this cast throws
			// ClassCastException.
			vecItemFirst = (ISimilar) firstIterator.next();
			found = false;
			secondIterator = hashtable2.keySet().iterator();
			while (secondIterator.hasNext()) {
				vecItemSecond = (ISimilar) secondIterator.next();
				if (!vecItemFirst.same(vecItemSecond)) {
					continue;
				}
				found = true;
				Object firstVal = hashtable1.get(vecItemFirst);
				Object secondVal = hashtable2.get(vecItemSecond);
				if (firstVal instanceof ISimilar && secondVal instanceof ISimilar) {
					found = ((ISimilar) firstVal).same(secondVal);
				} else if (firstVal instanceof Collection && secondVal instanceof Collection) {
					found = areCollectionsSimilar((Collection) firstVal, (Collection) secondVal);
				} else {
					found = firstVal.equals(secondVal);
				}
				if (found) {
					break;
				}
			}
			if (!found) {
				break;
			}
		}
		return found;
	}

	/**
	 * Method compareCollections.
	 * @param v1 the 1st collection
	 * @param v2 the 2nd collection
	 * @return boolean True if the two collections contain the same elements.
	 * False otherwise.
	 */
	public static boolean compareCollections(Collection v1, Collection v2) {
		if (v1.size() != v2.size()) {
			return false;
		}
		Iterator it1 = v1.iterator();
		Object obj1 = null;
		while (it1.hasNext()) {
			obj1 = it1.next();
			// contains uses equals, and only sizes are compared, so duplicate counts are not
			// checked beyond that.
			if (!v2.contains(obj1)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The size check is only a quick exit; Set.equals decides the result.
	 */
	public static boolean compareSets(Set s1, Set s2) {
		if (s1.size() != s2.size()) {
			return false;
		} else if (s2.equals(s1)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Method compareHashtables.
	 * @param hashtable1 First hashtable
	 * @param hashtable2 Second hashtable
	 * @return boolean returns true if the two hashtables have the same keys
	 * and values as defined by the compareSimpleObjects, compareCollections and
	 * compareHashTables. False otherwise.
	 */
	public static boolean compareHashtables(Hashtable hashtable1, Hashtable hashtable2) {
		if (hashtable1.size() != hashtable2.size()) {
			return false;
		}
		Set keys1 = hashtable1.keySet();
		/** Make sure the keys and the values match. */
		Set keys2 = hashtable2.keySet();
		// Keys must be equal by equals, not merely similar.
		if (!compareSets(keys1, keys2)) {
			return false;
		}
		Object key = null;
		Object val1 = null;
		Object val2 = null;
		Iterator keys1Iter = keys1.iterator();
		while (keys1Iter.hasNext()) {
			key = keys1Iter.next();
			/** Get the values and check if they are hash tables or collections.*/
			val1 = hashtable1.get(key);
			val2 = hashtable2.get(key);
			// Collections are tested before Hashtables, and anything else falls to equals.
			if (val1 instanceof Collection && val2 instanceof Collection) {
				if (!compareCollections((Collection) val1, (Collection) val2)) {
					return false;
				}
			} else if (val1 instanceof Hashtable && val2 instanceof Hashtable) {
				if (!compareHashtables((Hashtable) val1, (Hashtable) val2)) {
					return false;
				}
			} else {
				// Hashtable rejects null values, so val1 is never null here.
				if (!compareSimpleObjects(val1, val2)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Method compareSimpleObjects.
	 * @param obj1
	 * @param obj2
	 * @return boolean True if the two objects are equal according to equals.
	 */
	public static boolean compareSimpleObjects(Object obj1, Object obj2) {
		// A null obj1 throws NullPointerException.
		return obj1.equals(obj2);
	}

	/**
	 * Method areObjectSimilar.  Compares the two objects depending on their class.
	 * For two ISimilar objects, same is called. For two hashtables,
	 * areHashtablesSimilar is called etc.  For other objects the semantics of
	 * equality are used.
	 * @param obj1 First object
	 * @param obj2 Second Object
	 * @return boolean True if the two objects are equal or similar depending upon
	 * their type.
	 */
	public static boolean areObjectSimilar(Object obj1, Object obj2) {
		boolean similar = false;
		if (logger.isFinestEnabled()) {
			logger.finest("Comparing object: " + obj1 + " and " + obj2);
		}
		if (obj1 != null && obj2 != null) {
			// ISimilar is tested first, so an object that is both ISimilar and a Collection is
			// compared with same.
			if (obj1 instanceof ISimilar && obj2 instanceof ISimilar) {
				similar = ((ISimilar) obj1).same(obj2);
			} else if (obj1 instanceof Collection && obj2 instanceof Collection) {
				similar = areCollectionsSimilar((Collection) obj1, (Collection) obj2);
			} else if (obj1 instanceof Hashtable && obj2 instanceof Hashtable) {
				// Other Map types are not Hashtables and end up in equals.
				similar = areHashtablesSimilar((Hashtable) obj1, (Hashtable) obj2);
			} else {
				similar = obj1.equals(obj2);
			}
		} else {
			if (obj1 == null && obj2 == null) {
				similar = true;
			} else {
				if (logger.isFinestEnabled()) {
					logger.finest("One of the objects is null.");
				}
				similar = false;
			}
		}
		return similar;
	}

}
