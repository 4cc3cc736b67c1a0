/*
 * Checks GetOptLong against one configuration in which each entry names an option and, after "=",
 * a type letter, while a bare name declares a flag. The tests expect i, s, d, b, f and l to yield
 * Integer, String, Double, Byte, Float and Long values, and a flag to yield Boolean.TRUE. Words
 * after "--" should come back from getRemaining once getOptions has run. Bad input is expected to
 * raise an IllegalArgumentException.
 */
package org.obbetec.antware.shared.util.test;

import java.util.HashMap;

import junitx.framework.ArrayAssert;

import org.obbetec.antware.shared.testing.TIGRTestCase;
import org.obbetec.antware.shared.util.GetOptLong;

/**
 * This class tests the GetOptLong option parser.
 */
public class TestGetOptLong extends TIGRTestCase {

    /** The configuration used by the tests. */
    private static final String[] CONFIG = { "count=i", "name=s", "ratio=d", "verbose",
        "small=b", "weight=f", "big=l" };

    /**
     * The constructor for the test fixture.
     *
     * @param name the name of the test case
     */
    public TestGetOptLong(String name) {
        super(name);
    }

    /**
     * Tests typed values, a flag, both forms of a value, an empty value after "=" and the words
     * after "--".
     */
    public void testGetOptions() {
        GetOptLong getOpt = new GetOptLong(CONFIG);
        // Mixes both dash counts and both value forms, "--name=x" and "--count 3", across the
        // options, and ends with "--" followed by two plain words.
        String[] args = { "--count", "3", "--name=x", "-verbose", "--ratio", "0.5", "--small=7",
            "-weight", "1.5", "--big", "9", "--", "rest1", "rest2" };
        HashMap options = getOpt.getOptions(args);
        assertEquals(new Integer(3), options.get("count"));
        assertEquals("x", options.get("name"));
        assertEquals(new Double(0.5), options.get("ratio"));
        assertEquals(Boolean.TRUE, options.get("verbose"));
        assertEquals(new Byte((byte) 7), options.get("small"));
        assertEquals(new Float(1.5), options.get("weight"));
        assertEquals(new Long(9), options.get("big"));
        ArrayAssert.assertEquals(new String[] { "rest1", "rest2" }, getOpt.getRemaining());
        // An "=" with nothing after it gives an empty string rather than a missing-value error.
        assertEquals("", new GetOptLong(CONFIG).getOptions(new String[] { "--name=" }).get("name"));
    }

    /**
     * Tests that a wrongly typed value, a missing value and, in strict mode, a single-dash long
     * name are refused.
     */
    public void testErrors() {
        // The last case expects the parser to refuse "--count" as the value of "--name" rather
        // than take it for one.
        String[][] badArgs = { { "--count", "x" }, { "--ratio", "y" }, { "--name", "--count", "3" } };
        for (int i = 0; i < badArgs.length; i++) {
            try {
                new GetOptLong(CONFIG).getOptions(badArgs[i]);
                // fail throws an AssertionFailedError, which the catch for
                // IllegalArgumentException does not swallow, and the index shows which case got
                // through.
                fail("Arguments " + i + " should be refused");
            } catch (IllegalArgumentException e) {
                // expected
            }
        }
        assertEquals("x", new GetOptLong(CONFIG).getOptions(new String[] { "-name=x" }).get("name"));
        try {
            new GetOptLong(true, CONFIG).getOptions(new String[] { "-name=x" });
            fail("Strict mode should refuse a single-dash long name");
        } catch (IllegalArgumentException e) {
            // expected
        }
    }

    /**
     * Will run the tests when called from the command line.
     *
     * @param args optional name of test method
     * @exception ClassNotFoundException indicating class was not found
     */
    public static void main (String[] args) throws ClassNotFoundException {
        String className = "org.obbetec.antware.shared.util.test.TestGetOptLong";
        testedClass = Class.forName( className );
        parseArguments( className, args );
        runTestsFromCommandLine( className, args );
    }
}
