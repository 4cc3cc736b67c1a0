/*
 * Lets a JUnit 3 test class run itself from its main method. A subclass's main calls
 * parseArguments first, which stores the optional test name in a static field shared by every
 * subclass in the JVM. It then calls runTestsFromCommandLine, which builds the suite from that
 * field, runs it with the text runner and ends the JVM with a status code. Calling them in the
 * other order runs whatever an earlier parse left behind.
 */
package org.obbetec.antware.shared.testing;

import java.lang.reflect.Method;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Base class of the tests: lets a test class run from the command line, all its tests or one
 * named test.
 */
public abstract class TIGRTestCase extends TestCase {

    /** The test class that main runs. */
    protected static Class testedClass;

    /** The one test to run, or null to run them all. */
    private static String singleTest = null;

    /**
     * Creates the test case that runs the named test method.
     */
    public TIGRTestCase(String name) {
        super(name);
    }

    /**
     * Remembers args[0] as the one test to run, unless there is none or it is "all" or "auto".
     */
    protected static void parseArguments(String className, String[] args) {
        // Cleared first so that a name from an earlier call does not survive a call that names
        // none.
        singleTest = null;
        if (args.length > 0 && !args[0].equals("all") && !args[0].equals("auto")) {
            singleTest = args[0];
        }
    }

    /**
     * Tells whether one test was named on the command line.
     */
    protected static boolean isSingleTestSpecified() {
        return singleTest != null;
    }

    /**
     * Returns a suite holding just the test named on the command line.
     */
    protected static TestSuite buildTestSuiteForSpecificTest(Class pClass) {
        TestSuite suite = new TestSuite();
        suite.addTest(TestSuite.createTest(pClass, singleTest));
        return suite;
    }

    /**
     * Runs the class's own suite() if it has one, else the named test or the whole class, then
     * exits with 0 when all passed and 1 otherwise.
     */
    protected static void runTestsFromCommandLine(String className, String[] args)
    throws ClassNotFoundException {
        Class testClass = Class.forName(className);
        Test test;
        try {
            // getMethod finds only a public suite(), and invoking with a null target suits a
            // static one; any failure there, such as an instance method or an error thrown inside
            // it, becomes a RuntimeException.
            Method suiteMethod = testClass.getMethod("suite");
            test = (Test) suiteMethod.invoke(null);
        } catch (NoSuchMethodException e) {
            test = isSingleTestSpecified() ? buildTestSuiteForSpecificTest(testClass) : new TestSuite(testClass);
        } catch (Exception e) {
            throw new RuntimeException("Could not build the suite of " + className, e);
        }
        TestResult result = TestRunner.run(test);
        // The exit status lets a script or a parent JVM tell success from failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
