package org.obbetec.antware.shared.util.test;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import junitx.framework.ArrayAssert;
import junitx.framework.ListAssert;
import junitx.util.PrivateAccessor;

import org.obbetec.antware.shared.exceptions.DataFormatErrorException;
import org.obbetec.antware.shared.exceptions.InvalidFileFormatException;
import org.obbetec.antware.shared.testing.SimilarityUtils;
import org.obbetec.antware.shared.testing.TIGRTestCase;
import org.obbetec.antware.shared.util.IniReader;

/**
 * This class will test all of the methods of the IniReader class. It is
 * a framework for test-driven development, i.e. you write tests first and then
 * write the class.
 */
public class TestIniReader extends TIGRTestCase {
    /** A sub-path for the location of the dir for stored test properties. */
    private String testPropsDir = "";

    /**
     * The constructor for the test fixture.
     * 
     * @param name the name of the test case
     */
    public TestIniReader(String name) {
        super(name);
        testPropsDir = System.getProperty( "workflow.test.props.dir" ) +
            "/UnitTest/org/obbetec/shared/util/IniReader/";
    }

	/**
	 * Sets up the test fixture.
	 * Called before every test case method.
     *
     * @throws Exception if any error is thrown by setup
	 */
	protected void setUp() throws Exception {
        super.setUp();
    }

	/**
	 * Tears down the test fixture.
	 * Called after every test case method.
     *
     * @throws Exception of any error is thrown by teardown
	 */
	protected void tearDown() throws Exception {
        super.tearDown();
    }

    ///////////////////////////////////////////////////////////////////
    // Test methods
    ///////////////////////////////////////////////////////////////////

    /**
     * Test a simple initialization of the class.
     */
    public void testInitialize() throws Exception {
        String iniFile = testPropsDir + "test.ini";
        new IniReader( iniFile );
    }

    /**
     * Tests the getSections method.
     */
    public void testGetSections() throws Exception {
        String iniFile = testPropsDir + "test.ini";
        IniReader reader = new IniReader( iniFile );
        Collection stdSections = new Vector();
        stdSections.add( "1" );
        stdSections.add( "1.1" );
        stdSections.add( "1.2" );
        // The expected sections are "1", "1.1" and "1.2". The assertion's failure message prints
        // both collections so any difference shows up in the output.
        Collection sections = reader.getSections();
        assertTrue( "The sections list read from INI file: " + sections +
            " does not match expected list: " + stdSections,
            SimilarityUtils.compareCollections( stdSections, sections ) );
    }

    /**
     * Tests the getValueString method.
     */
    public void testGetValueString() throws Exception {
        String iniFile = testPropsDir + "test.ini";
        IniReader reader = new IniReader( iniFile );
        assertEquals( "hello", reader.getValueString( "1.1", "test", null ) );
        assertEquals( "l,a", reader.getValueString( "1.1", "flag", null ) );
        // getValueString returns the raw value, commas included. For example, "l,a" comes back
        // whole here, while getValueVector splits the same key into "l" and "a".
        assertEquals( "-k 6,6 -k 7,7n",
            reader.getValueString( "1.2", "arg", null ) );
        // Quotes around the value are kept by getValueString. The key "param.-F" also shows that
        // keys may contain dots and dashes.
        assertEquals( "\"m L\"",
            reader.getValueString( "1.2", "param.-F", null ) );
    }

    /**
     * Tests the getValueVector method.
     */
    public void testGetValueVector() throws Exception {
        String iniFile = testPropsDir + "test.ini";
        IniReader reader = new IniReader( iniFile );
        Vector stdList = new Vector();
        stdList.add( "l" );
        stdList.add( "a" );
        ListAssert.assertEquals( stdList, reader.getValueVector( "1.1",
            "flag" ) );
        stdList.clear();
        stdList.add( "1" );
        stdList.add( "2" );
        stdList.add( "3" );
        ListAssert.assertEquals( stdList, reader.getValueVector( "1.1",
            "param.multi" ) );
    }

    /**
     * Tests the addValue method.
     */
    public void testAddValue() throws Exception {
        String iniFile = testPropsDir + "test.ini";
        IniReader reader = new IniReader( iniFile );
        Map paramMap = new HashMap();
        paramMap.put( "first", "value" );
        // Section "1" must hold no entries in test.ini, because after one addValue the map has to
        // equal the one-entry paramMap.
        Map sectionMap = reader.getSectionMap( "1" );
        reader.addValue( sectionMap, "first", "value" );
        assertEquals( paramMap, sectionMap );
    }

    /**
     * Tests the findQuoteIndex method.
     */
    public void testFindQuoteIndex() throws Throwable {
        // The no-argument constructor is enough here because the private helpers below take their
        // input as parameters.
        IniReader reader = new IniReader();
        // The text is \"not" with indexes 0 to 5. The quote at 1 is escaped and skipped, so the
        // first bare quote is at 5.
        String value = "\\\"not\"";
        // Integer.TYPE is needed because the private method takes a primitive int. PrivateAccessor
        // looks the method up by these exact types.
        Class[] paramTypes = { String.class, Integer.TYPE };
        Object[] params = { value, new Integer( 0 ) };
        Object result = PrivateAccessor.invoke( reader, "findQuoteIndex",
            paramTypes, params );
        assertEquals( new Integer( 5 ), (Integer) result );
        // The only quote, at index 1, is escaped, so no quote is found and -1 is returned.
        value = "\\\"not";
        params[ 0 ] = value;
        params[ 1 ] = new Integer( 0 );
        result = PrivateAccessor.invoke( reader, "findQuoteIndex",
            paramTypes, params );
        assertEquals( new Integer( -1 ), (Integer) result );
    }

    /**
     * Tests the findSeparator method.
     */
    public void testFindSeparator() throws Throwable {
        IniReader reader = new IniReader();
        String value = "\"not,here\"";
        Class[] paramTypes = { String.class, Integer.TYPE };
        Object[] params = { value, new Integer( 0 ) };
        Object result = PrivateAccessor.invoke( reader, "findSeparator",
            paramTypes, params );
        assertEquals( new Integer( -1 ), (Integer) result );
        // The text is "not,",world. The comma at 4 is inside quotes, and the closing quote is at
        // 5, so the first separator is at 6.
        value = "\"not,\",world";
        params[ 0 ] = value;
        params[ 1 ] = new Integer( 0 );
        result = PrivateAccessor.invoke( reader, "findSeparator",
            paramTypes, params );
        assertEquals( new Integer( 6 ), (Integer) result );
    }

    /**
     * Tests the stripQuotes method.
     */
    public void testStripQuotes() throws Throwable {
        IniReader reader = new IniReader();
        String value = "\"not,here\"";
        Class[] paramTypes = { String.class };
        Object[] params = { value };
        Object result = PrivateAccessor.invoke( reader, "stripQuotes",
            paramTypes, params );
        assertEquals( "not,here", (String) result );
        // The text is "not\"world, which has a leading quote but no closing one. Only the leading
        // quote is removed; the backslash and the escaped quote stay.
        value = "\"not\\\"world";
        params[ 0 ] = value;
        result = PrivateAccessor.invoke( reader, "stripQuotes",
            paramTypes, params );
        assertEquals( "not\\\"world", (String) result );
    }

    /**
     * Tests the splitValue method.
     */
    public void testSplitValue() throws Throwable {
        IniReader reader = new IniReader();
        String value = "\"not,here\"";
        Class[] paramTypes = { String.class };
        // A String[] is accepted where PrivateAccessor expects Object[] because Java arrays are
        // covariant.
        String[] params = { value };
        String[] expected = { "not,here" };
        Object result = PrivateAccessor.invoke( reader, "splitValue",
            paramTypes, params );
        ArrayAssert.assertEquals( expected, (String[]) result );
        // The value is split at the unquoted comma, and each piece has its quotes stripped: "not,"
        // and world.
        value = "\"not,\",world";
        params[ 0 ] = value;
        expected = new String[ 2 ];
        expected[ 0 ] = "not,";
        expected[ 1 ] = "world";
        result = PrivateAccessor.invoke( reader, "splitValue",
            paramTypes, params );
        ArrayAssert.assertEquals( expected, (String[]) result );
    }

    /**
     * Tests that a duplicate section, a line before the first header, a line without "=", an
     * unclosed quote and an empty value given to setValue are refused.
     */
    public void testFormatErrors() throws Exception {
        String[] badFiles = { "[a]\nx=1\n[a]\n", "x=1\n[a]\n", "[a]\nx\n" };
        for (int i = 0; i < badFiles.length; i++) {
            try {
                new IniReader( writeIni( badFiles[ i ] ) );
                fail( "File " + i + " should be refused" );
            } catch ( InvalidFileFormatException e ) {
                // expected
            }
        }
        try {
            new IniReader( writeIni( "[a]\nx=\"b,c\n" ) );
            fail( "An unclosed quote should be refused" );
        } catch ( DataFormatErrorException e ) {
            // expected
        }
        try {
            new IniReader().setValue( new HashMap(), "x", "" );
            fail( "An empty value should be refused" );
        } catch ( DataFormatErrorException e ) {
            // expected
        }
    }

    /**
     * Tests that a repeated parameter collects its values into one vector.
     */
    public void testRepeatedParameter() throws Exception {
        IniReader reader = new IniReader( writeIni( "[a]\nx=1\nx=2,3\n" ) );
        Vector stdList = new Vector();
        stdList.add( "1" );
        stdList.add( "2" );
        stdList.add( "3" );
        ListAssert.assertEquals( stdList, reader.getValueVector( "a", "x" ) );
    }

    /**
     * Tests that an empty value loads as "" and that a value in brackets starts no section.
     */
    public void testValueForms() throws Exception {
        IniReader reader = new IniReader( writeIni( "[a]\nx=\ny=[b]\nz=1\n" ) );
        assertEquals( "", reader.getValueString( "a", "x", null ) );
        assertEquals( "[b]", reader.getValueString( "a", "y", null ) );
        assertEquals( "1", reader.getValueString( "a", "z", null ) );
        assertEquals( 1, reader.getSections().size() );
    }

    /**
     * Writes the content to a temporary INI file and returns its path.
     */
    private String writeIni( String content ) throws IOException {
        File file = File.createTempFile( "test", ".ini" );
        file.deleteOnExit();
        FileWriter writer = new FileWriter( file );
        writer.write( content );
        writer.close();
        return file.getPath();
    }

    ///////////////////////////////////////////////////////////////////
	// Main class.
    ///////////////////////////////////////////////////////////////////

    /**
     * Will run the tests when called from the command line. String parameters
     * can be passed to the test fixture. Specify the test name to call only
     * that test, or "all" to call all tests related to that test method, or
     * "auto" to call all known tests.
     *
     * @param args optional name of test method
     * @exception ClassNotFoundException indicating class was not found
     */
    public static void main (String[] args) throws ClassNotFoundException {
        String className = "org.obbetec.antware.shared.util.test.TestIniReader";
        testedClass = Class.forName( className );
        parseArguments( className, args );
        runTestsFromCommandLine( className, args );
    }

}
