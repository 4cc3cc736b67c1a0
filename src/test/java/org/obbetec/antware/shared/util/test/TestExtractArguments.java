package org.obbetec.antware.shared.util.test;

import java.util.HashMap;
import java.util.Map;

import org.obbetec.antware.shared.exceptions.InvalidArgumentException;
import org.obbetec.antware.shared.testing.TIGRTestCase;
import org.obbetec.antware.shared.util.ExtractArguments;
import org.obbetec.antware.shared.util.StringUtils;

/**
 * This class will test all of the methods of the ExtractArguments class. It is
 * a framework for test-driven development, i.e. you write tests first and then
 * write the class.
 */
public class TestExtractArguments extends TIGRTestCase {
    /** A sub-path for the location of the dir for stored test properties. */
    private String testPropsDir = "";

    /**
     * The constructor for the test fixture.
     * 
     * @param name
     *            the name of the test case
     */
    public TestExtractArguments(String name) {
        super(name);
        // The property value is used as a prefix with no check, so if it is unset Java string
        // concatenation gives a path starting with "null/UnitTest/...".
        testPropsDir = System.getProperty("workflow.test.props.dir")
                + "/UnitTest/org/obbetec/shared/util/ExtractArguments/";
    }

    /**
     * Sets up the test fixture. Called before every test case method.
     * 
     * @throws Exception
     *             if any error is thrown by setup
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * Tears down the test fixture. Called after every test case method.
     * 
     * @throws Exception
     *             of any error is thrown by teardown
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    // /////////////////////////////////////////////////////////////////
    // Test methods
    // /////////////////////////////////////////////////////////////////

    /**
     * Test the getOptions method.
     * 
     * @exception InvalidArgumentException
     *                if there is an error parsing the command line
     */
    @SuppressWarnings("unchecked")
    public void testGetOptions() throws InvalidArgumentException {
        // Do a simple try with short options. Since this should have no
        // arguments, the remaining arg array should also have zero length.
        String[] args = new String[3];
        // Two short-option forms are mixed here: the value joined with '=' ("-d=1") and the value
        // given as the next token ("-t" "2").
        args[0] = "-d=1";
        args[1] = "-t";
        args[2] = "2";
        // A new map per case keeps options parsed in earlier cases out of this case's printed
        // output.
        Map options = new HashMap();
        // Both options get their values and no word remains.
        String[] remainder = ExtractArguments.getOptions(args, options);
        System.out.println("Options: " + options);
        assertEquals("1", options.get("d"));
        assertEquals("2", options.get("t"));
        assertEquals(0, remainder.length);

        // Try the other style of options with no arguments.
        args = new String[3];
        args[0] = "--test=hello";
        args[1] = "--color";
        args[2] = "yellow";
        options = new HashMap();
        remainder = ExtractArguments.getOptions(args, options);
        System.out.println("Options: " + options);
        assertEquals("hello", options.get("test"));
        assertEquals("yellow", options.get("color"));
        assertEquals(0, remainder.length);

        // This one has an argument separator and 1 remaining option.
        args = new String[5];
        args[0] = "--test=hello";
        args[1] = "--color";
        args[2] = "yellow";
        args[3] = "--";
        // This token follows "--", so it should appear in the remainder rather than in the map,
        // even though it looks like an option.
        args[4] = "--noop=1,2,3";
        options = new HashMap();
        remainder = ExtractArguments.getOptions(args, options);
        System.out.println("Options: " + options);
        System.out.println("Remainder: " + StringUtils.toString(remainder));
        assertEquals(2, options.size());
        assertEquals("{'--noop=1,2,3', }", StringUtils.toString(remainder));

        // This one has 2 arguments.
        args = new String[5];
        args[0] = "--test=hello";
        args[1] = "--color";
        args[2] = "yellow";
        // These are plain words after the options with no "--" before them, so they should end up
        // in the remainder.
        args[3] = "first-arg";
        args[4] = "second-arg";
        options = new HashMap();
        remainder = ExtractArguments.getOptions(args, options);
        System.out.println("Options: " + options);
        System.out.println("Remainder: " + StringUtils.toString(remainder));
        assertEquals(2, options.size());
        assertEquals("{'first-arg', 'second-arg', }", StringUtils.toString(remainder));

        // An option followed by another option has no value.
        args = new String[2];
        args[0] = "--color";
        args[1] = "-t";
        try {
            ExtractArguments.getOptions(args, new HashMap());
            fail("A missing value should be refused");
        } catch (InvalidArgumentException e) {
            assertTrue(e.getMessage().indexOf("color") != -1);
        }
    }

    // /////////////////////////////////////////////////////////////////
    // Main class.
    // /////////////////////////////////////////////////////////////////

    /**
     * Will run the tests when called from the command line. String parameters
     * can be passed to the test fixture. Specify the test name to call only
     * that test, or "all" to call all tests related to that test method, or
     * "auto" to call all known tests.
     * 
     * @param args
     *            optional name of test method
     * @exception ClassNotFoundException
     *                indicating class was not found
     */
    public static void main(String[] args) throws ClassNotFoundException {
        String className = "org.obbetec.antware.shared.util.test.TestExtractArguments";
        // Class.forName throws ClassNotFoundException unless the string matches this class's
        // package and name, so it must change when the class is moved or renamed.
        testedClass = Class.forName(className);
        parseArguments(className, args);
        runTestsFromCommandLine(className, args);
    }

}
