package org.obbetec.antware.shared.testing.test;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.obbetec.antware.shared.testing.ISimilar;
import org.obbetec.antware.shared.testing.SimilarityUtils;
import org.obbetec.antware.shared.testing.TIGRTestCase;

/**
 * Testing the SimilarityUtils class.
 * 
 */
public class TestSimilarityUtils extends TIGRTestCase {
	private SimilarityUtils sim = null;

	/**
	 * Constructor for TestSimilarityUtils.
	 * @param name the test name
	 */
	public TestSimilarityUtils(String name) {
		super(name);
	}

	protected void setUp() throws Exception {
		super.setUp();
		sim = new SimilarityUtils();
	}

	public void testCompareCollections() {
		/** Constructing up two vectors of objects.*/
		Vector v1 = new Vector();
		v1.add("abc");
		v1.add("bcd");
		v1.add("cde");
		v1.add("def");
		Vector v2 = new Vector();
		v2.add("bcd");
		v2.add("def");
		v2.add("abc");
		v2.add("cde");
		// Numbers of different types are not equal, e.g. Integer 2 and Double 2.0; each value has
		// an exact partner in the other vector.
		v1.add(new Integer(2));
		v1.add(new Double(4.0));
		v1.add(new Double(5.0));
		v1.add(new Integer(3));
		v2.add(new Double(5.0));
		v2.add(new Integer(3));
		v2.add(new Integer(2));
		v2.add(new Double(4.0));
		assertTrue(sim.compareCollections(v1, v2));
		// v2 now has 9 elements against 8, so the size check alone gives false.
		v2.add(new Float(8.0));
		/** At this point the two vectors are not equal. Adding an element is
		  * like making square peg go into a round hole. */
		assertFalse(sim.compareCollections(v1, v2));
		// Sizes are 9 and 9 again, but Float 2.0 has no equal in v2, so the result stays false.
		v1.add(new Float(2.0));
		assertFalse(sim.compareCollections(v1, v2));
	}

	public void testAreCollectionsSimilar() {
		/** Constructing up two vectors of objects.*/
		Vector v1 = new Vector();
		v1.add("abc");
		v1.add("bcd");
		v1.add("cde");
		v1.add("def");
		Vector v2 = new Vector();
		v2.add("bcd");
		v2.add("def");
		v2.add("abc");
		v2.add("cde");
		v1.add(new Integer(2));
		v1.add(new Double(4.0));
		v1.add(new Double(5.0));
		v1.add(new Integer(3));
		v2.add(new Double(5.0));
		v2.add(new Integer(3));
		v2.add(new Integer(2));
		v2.add(new Double(4.0));
		// None of these elements implement ISimilar, so every pair is compared with equals.
		assertTrue(sim.areCollectionsSimilar(v1, v2));
		v2.add(new Float(8.0));
		/** At this point the two vectors are not equal. Adding an element is
		  * like making square peg go into a round hole. */
		assertFalse(sim.areCollectionsSimilar(v1, v2));
		v1.add(new Float(2.0));
		assertFalse(sim.areCollectionsSimilar(v1, v2));
	}

	public void testCompareSets() {
		HashSet s1 = new HashSet();
		s1.add("abc");
		s1.add("cde");
		HashSet s2 = new HashSet();
		s2.add("cde");
		s2.add("abc");
		assertTrue(sim.compareSets(s1, s2));
	}

	public void testCompareHashtables() {
		Hashtable ht1 = new Hashtable();
		ht1.put("abc", "xyz");
		ht1.put("cde", "uvw");
		ht1.put("fgh", "qst");
		Vector v1 = new Vector();
		v1.add("jane");
		v1.add("roe");
		// This Vector value is checked with compareCollections, not with equals on the table.
		ht1.put("name", v1);
		Hashtable ht2 = new Hashtable();
		ht2.put("cde", "uvw");
		ht2.put("fgh", "qst");
		ht2.put("abc", "xyz");
		Vector v2 = new Vector();
		v2.add("jane");
		v2.add("roe");
		ht2.put("name", v2);
		assertTrue(sim.compareHashtables(ht1, ht2));
		/** Go ahead and mess with the two hashtables.*/
		ht1.put("xyz", new Integer(1));
		// Key sets still match; the values 1 and 3 make compareSimpleObjects fail.
		ht2.put("xyz", new Integer(3));
		assertTrue(!sim.compareHashtables(ht1, ht2));
		ht1.put("ijk", "lmn");
		// The key sets now differ, so compareSets fails before any value is examined.
		ht2.put("kji", "nlm");
		assertTrue(!sim.compareHashtables(ht1, ht2));
	}

	/** A key that is similar to another key of the same name. */
	private static class Key implements ISimilar {
		private String name;

		Key(String name) {
			this.name = name;
		}

		public boolean same(Object o) {
			return o instanceof Key && ((Key) o).name.equals(name);
		}
	}

	/** Builds a table of similar keys a and b to the given values. */
	private Hashtable keyTable(Object a, Object b) {
		Hashtable table = new Hashtable();
		table.put(new Key("a"), a);
		table.put(new Key("b"), b);
		return table;
	}

	public void testAreHashtablesSimilar() {
		Hashtable ht1 = keyTable("x", "y");
		assertTrue(SimilarityUtils.areHashtablesSimilar(ht1, ht1));
		assertTrue(SimilarityUtils.areHashtablesSimilar(ht1, keyTable("x", "y")));
		assertFalse(SimilarityUtils.areHashtablesSimilar(ht1, keyTable("x", "z")));
	}

	public void testNestedSimilarity() {
		Vector v1 = new Vector();
		v1.add(new Key("k"));
		Vector v2 = new Vector();
		v2.add(new Key("k"));
		HashMap m1 = new HashMap();
		m1.put("list", v1);
		m1.put("map", keyTable(new Key("c"), "y"));
		HashMap m2 = new HashMap();
		m2.put("list", v2);
		m2.put("map", keyTable(new Key("c"), "y"));
		assertTrue(SimilarityUtils.areMapsSimilar(m1, m2));
		assertTrue(SimilarityUtils.areObjectSimilar(v1, v2));
		assertTrue(SimilarityUtils.areObjectSimilar(m1.get("map"), m2.get("map")));
		assertTrue(SimilarityUtils.areObjectSimilar(null, null));
		assertFalse(SimilarityUtils.areObjectSimilar(v1, null));
		m2.put("map", keyTable(new Key("d"), "y"));
		assertFalse(SimilarityUtils.areMapsSimilar(m1, m2));
		assertFalse(SimilarityUtils.areObjectSimilar(m1.get("map"), m2.get("map")));
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public static Test suite() {
		TestSuite suite = null;
		Class thisClass = TestSimilarityUtils.class;
		if (isSingleTestSpecified()) {
			suite = buildTestSuiteForSpecificTest(thisClass);
		} else {
			suite = new TestSuite(TestSimilarityUtils.class);
		}
		return suite;
	}

	/**
	 * Main method for JUnit calls
	 * @param args
	 * @throws ClassNotFoundException 
	 */
	public static void main(String[] args) throws ClassNotFoundException {
		String className = "org.obbetec.antware.shared.testing.test.TestSimilarityUtils";
		testedClass = Class.forName(className);
		parseArguments(className, args);
		runTestsFromCommandLine(className, args);
	}
}
