/*
 * Checks the command line runner in two ways: in process, and by starting a test class's main in a
 * separate JVM. The in-process test drives the static test name directly and restores it
 * afterwards. The other reads the child's merged output and exit status to confirm that a named
 * test runs alone and that a failing run exits with 1.
 */
package org.obbetec.antware.shared.testing.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.obbetec.antware.shared.testing.TIGRTestCase;

/**
 * Testing the TIGRTestCase command line runner.
 */
public class TestTIGRTestCase extends TIGRTestCase {

    /**
     * Constructor for TestTIGRTestCase.
     * @param name the test name
     */
    public TestTIGRTestCase(String name) {
        super(name);
    }

    /**
     * A named test gives a one-test suite; "all" names none.
     */
    public void testParseArguments() {
        try {
            parseArguments("TestTIGRTestCase", new String[] { "testParseArguments" });
            assertTrue(isSingleTestSpecified());
            assertEquals(1, buildTestSuiteForSpecificTest(TestTIGRTestCase.class).countTestCases());
            parseArguments("TestTIGRTestCase", new String[] { "all" });
            assertFalse(isSingleTestSpecified());
        } finally {
            // The chosen test name is static and shared by every test in this JVM, so it is reset
            // even when an assertion fails.
            parseArguments("TestTIGRTestCase", new String[0]);
        }
    }

    /**
     * A test class's main runs the one named test and exits 0, or 1 when it fails.
     */
    public void testMainRunsNamedTest() throws Exception {
        String output = runMain("testGetSections");
        assertTrue(output, output.indexOf("OK (1 test)") != -1 && output.endsWith("exit 0"));
        output = runMain("noSuchTest");
        // The test expects a name with no such method to still count as one run test that fails,
        // giving exit status 1.
        assertTrue(output, output.indexOf("Tests run: 1,") != -1 && output.endsWith("exit 1"));
    }

    /** Runs TestIniReader's main in a new JVM and returns its output and exit status. */
    private String runMain(String testName) throws Exception {
        ProcessBuilder builder = new ProcessBuilder(
            System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-cp", System.getProperty("java.class.path"),
            "-Dworkflow.test.props.dir=" + System.getProperty("workflow.test.props.dir"),
            "org.obbetec.antware.shared.util.test.TestIniReader", testName);
        // Merging standard error into the output keeps the child from blocking on a full, unread
        // error pipe and puts any stack trace in the returned text.
        builder.redirectErrorStream(true);
        Process process = builder.start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        StringBuffer output = new StringBuffer();
        String line;
        while ((line = reader.readLine()) != null) {
            output.append(line).append("\n");
        }
        // The output is read to its end before waitFor, and the status is appended last, which is
        // why callers check it with endsWith.
        return output.append("exit ").append(process.waitFor()).toString();
    }

    /**
     * Main method for JUnit calls
     * @param args optional name of test method
     * @throws ClassNotFoundException
     */
    public static void main(String[] args) throws ClassNotFoundException {
        String className = "org.obbetec.antware.shared.testing.test.TestTIGRTestCase";
        testedClass = Class.forName(className);
        parseArguments(className, args);
        runTestsFromCommandLine(className, args);
    }
}
