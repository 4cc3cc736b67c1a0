/*
 * Pins the behaviour of StringUtils and TestString through worked examples, one test per group:
 * the joining forms, the transforms and the character tests. Each assertion pairs an input with
 * its expected output, so the cases below serve as the reference for edge behaviour such as
 * separators, empty tokens and ordinal suffixes.
 */
package org.obbetec.antware.shared.util.test;

import java.util.Arrays;
import java.util.List;

import junitx.framework.ArrayAssert;

import org.obbetec.antware.shared.testing.TIGRTestCase;
import org.obbetec.antware.shared.util.StringUtils;
import org.obbetec.antware.shared.util.TestString;

/**
 * This class tests the StringUtils helpers and the TestString character tests.
 */
public class TestStringUtils extends TIGRTestCase {

    /**
     * The constructor for the test fixture.
     *
     * @param name the name of the test case
     */
    public TestStringUtils(String name) {
        super(name);
    }

    /**
     * Tests the joining forms, including a join through a method that does not exist.
     */
    public void testJoin() {
        String[] words = { "a", "b" };
        // Every element, the last included, is followed by ", ", so two words give "{'a', 'b', }".
        assertEquals("{'a', 'b', }", StringUtils.toString(words));
        assertEquals("a-b", StringUtils.toString(words, "-"));
        assertEquals("a,b", StringUtils.buildArrayString(words));
        List list = Arrays.asList(new String[] { " a ", " b" });
        assertEquals(" a ; b", StringUtils.joinList(list, ";"));
        // The named method is called on each element before joining, so "trim" turns " a " and "
        // b" into "a;b".
        assertEquals("a;b", StringUtils.joinList(list, "trim", ";"));
        // An unknown method name leaves each element empty while the separator is still placed,
        // giving just ";".
        assertEquals(";", StringUtils.joinList(list, "noSuchMethod", ";"));
    }

    /**
     * Tests removal, splitting, the blank test and ordinals.
     */
    public void testTransforms() {
        // Removal repeats on the result: deleting "ab" from "aabb" leaves "ab", which holds "ab"
        // again, so the end result is empty.
        assertEquals("", StringUtils.removeString("aabb", "ab"));
        // The empty token between the two commas is dropped.
        ArrayAssert.assertEquals(new String[] { "a", "b" },
            StringUtils.convertStringToArray("a,,b", ","));
        assertEquals(Arrays.asList(new String[] { "a", "b" }),
            StringUtils.convertStringToVector("a b", " "));
        assertTrue(StringUtils.isBlank(""));
        assertFalse(StringUtils.isBlank("a"));
        assertEquals("21st", StringUtils.ordinal(21));
        assertEquals("2nd", StringUtils.ordinal(2));
        assertEquals("3rd", StringUtils.ordinal(3));
        assertEquals("4th", StringUtils.ordinal(4));
        // 11 and 112 take "th" despite their last digits, while 21 takes "st", so the teens in
        // each hundred are the exception.
        assertEquals("11th", StringUtils.ordinal(11));
        assertEquals("112th", StringUtils.ordinal(112));
    }

    /**
     * Tests the TestString character tests.
     */
    public void testCharacterTests() {
        assertTrue(TestString.contains("a=b", '='));
        assertTrue(TestString.contains("abc", new char[] { 'x', 'c' }));
        assertFalse(TestString.contains("abc", new char[] { 'x' }));
        // Counting is case sensitive, so the 'A' is not counted.
        assertEquals(2, TestString.count("aAa", 'a'));
        assertTrue(TestString.isAlpha("aB"));
        assertFalse(TestString.isAlpha("a1"));
        assertTrue(TestString.isAlphaUpper("AB"));
        assertFalse(TestString.isAlphaUpper("Ab"));
        assertTrue(TestString.isAlphaLower("ab"));
        assertFalse(TestString.isAlphaLower("a1"));
        assertTrue(TestString.isNumeric("12"));
        // A leading sign makes the text non-numeric, and so does the empty string.
        assertFalse(TestString.isNumeric("-1"));
        assertFalse(TestString.isNumeric(""));
    }

    /**
     * Will run the tests when called from the command line.
     *
     * @param args optional name of test method
     * @exception ClassNotFoundException indicating class was not found
     */
    public static void main (String[] args) throws ClassNotFoundException {
        String className = "org.obbetec.antware.shared.util.test.TestStringUtils";
        testedClass = Class.forName( className );
        parseArguments( className, args );
        runTestsFromCommandLine( className, args );
    }
}
