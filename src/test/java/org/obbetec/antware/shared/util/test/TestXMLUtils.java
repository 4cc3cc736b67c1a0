package org.obbetec.antware.shared.util.test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.obbetec.antware.shared.testing.TIGRTestCase;
import org.obbetec.antware.shared.util.XMLUtils;

/**
 * This class will test all of the methods of the XMLUtils class. It is
 * a framework for test-driven development, i.e. you write tests first and then
 * write the class.
 */
public class TestXMLUtils extends TIGRTestCase {
    /** A sub-path for the location of the dir for stored test properties. */
    private String testPropsDir = "";

    /**
     * The constructor for the test fixture.
     * 
     * @param name the name of the test case
     */
    public TestXMLUtils(String name) {
        super(name);
        // Unlike the other suffixes, this one has no leading slash, so the property value must
        // itself end with a path separator.
        testPropsDir = System.getProperty( "workflow.test.props.dir" ) +
            "UnitTest/org/obbetec/shared/util/XMLUtils/";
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
     * Tests the compareDocuments() method.
     * 
     * @exception IOException if there is a problem reading the file
     * @exception JDOMException if there is a problem parsing the document
     */
    public void testCompareDocuments() throws IOException, JDOMException {
        // The output file and its std_ counterpart are expected to differ, so this test fails if
        // compareDocuments reports them equal.
        String file = "command_iterator_out.xml";
        boolean same = XMLUtils.compareDocuments(
            testPropsDir + file, testPropsDir + "std_" + file );
        assertFalse( "The document '" + testPropsDir + file +
            "' should not match " + "expected file '" + testPropsDir +
            "std_" + file, same );
    }

    /**
     * Tests the compareElements() method. Tests elements with only text and no
     * sub-elements, elements with sub-elements, elements with ordered
     * sub-elements, and elements with attributes.
     */
    public void testCompareElements() {
        // The same empty set is passed to every comparison below.
        HashSet ignoreHash = new HashSet();
        // Test simple elements that have only a text value.
        Element firstElement = new Element( "simple" );
        firstElement.setText( "simple value" );
        Element secondElement = new Element( "simple" );
        secondElement.setText( "simple value" );
        assertTrue( "The element " + firstElement +
            " does not match expected element " + secondElement,
            XMLUtils.compareElements( firstElement, secondElement, ignoreHash,
            false ) );
        // Test a complex element that has sub-elements and an ordered list
        // that matches in content and order.
        firstElement = new Element( "complex" );
        secondElement = new Element( "complex" );
        Element firstSubElem = new Element( "firstSub" );
        firstSubElem.setText( "first sub value" );
        Element secondSubElem = new Element( "secondSub" );
        secondSubElem.setText( "second sub value" );
        firstElement.addContent( firstSubElem );
        firstElement.addContent( secondSubElem );
        // New child instances are needed because a JDOM Element can have only one parent. Adding
        // firstSubElem again to secondElement would throw IllegalAddException.
        firstSubElem = new Element( "firstSub" );
        firstSubElem.setText( "first sub value" );
        secondSubElem = new Element( "secondSub" );
        secondSubElem.setText( "second sub value" );
        secondElement.addContent( firstSubElem );
        secondElement.addContent( secondSubElem );
        assertTrue( "The element " + firstElement +
            " does not match expected element " + secondElement,
            XMLUtils.compareElements( firstElement, secondElement, ignoreHash,
            false ) );
        // Test a complex element with sub-elements that have different order
        // but are similar in content.
        firstElement = new Element( "complex" );
        secondElement = new Element( "complex" );
        firstSubElem = new Element( "firstSub" );
        firstSubElem.setText( "first sub value" );
        secondSubElem = new Element( "secondSub" );
        secondSubElem.setText( "second sub value" );
        firstElement.addContent( firstSubElem );
        firstElement.addContent( secondSubElem );
        firstSubElem = new Element( "firstSub" );
        firstSubElem.setText( "first sub value" );
        secondSubElem = new Element( "secondSub" );
        secondSubElem.setText( "second sub value" );
        // The children are added in reverse order, so the two parents differ only in child order.
        secondElement.addContent( secondSubElem );
        secondElement.addContent( firstSubElem );
        // Together with the next assertion, this shows the last argument decides whether child
        // order is ignored: true matches, false does not.
        assertTrue( "The element " + firstElement +
            " does not match expected element " + secondElement,
            XMLUtils.compareElements( firstElement, secondElement, ignoreHash,
            true ) );
        assertFalse( "The element " + firstElement +
            " should not match expected element " + secondElement,
            XMLUtils.compareElements( firstElement, secondElement, ignoreHash,
            false ) );
        // Ignoring order, each child of the second element matches only one child of the first:
        // two firstSub children do not match one firstSub and one secondSub.
        firstElement.removeChildren( "secondSub" );
        firstSubElem = new Element( "firstSub" );
        firstSubElem.setText( "first sub value" );
        firstElement.addContent( firstSubElem );
        assertFalse( XMLUtils.compareElements( firstElement, secondElement, ignoreHash, true ) );
        // Test a complex element with sub-elements that have different order
        // and content.
        firstElement = new Element( "complex" );
        secondElement = new Element( "complex" );
        firstSubElem = new Element( "firstSub" );
        firstSubElem.setText( "first sub value" );
        secondSubElem = new Element( "secondSub" );
        secondSubElem.setText( "second sub value" );
        firstElement.addContent( firstSubElem );
        firstElement.addContent( secondSubElem );
        firstSubElem = new Element( "firstSub" );
        firstSubElem.setText( "first sub value" );
        secondSubElem = new Element( "secondSub" );
        secondSubElem.setText( "second sub value" );
        Element thirdSubElem = new Element( "thirdSub" );
        thirdSubElem.setText( "third sub value" );
        // secondElement gets an extra thirdSub child as well as a reversed order, so it differs in
        // content too, not only in order.
        secondElement.addContent( secondSubElem );
        secondElement.addContent( firstSubElem );
        secondElement.addContent( thirdSubElem );
        boolean same = XMLUtils.compareElements( firstElement, secondElement,
            ignoreHash, false );
        assertFalse( "The element " + firstElement + " should not match " +
            "expected element " + secondElement, same );
        // Test a complex element with different attributes.
        firstElement = new Element( "complex" );
        secondElement = new Element( "complex" );
        List firstAttrs = new Vector();
        List secondAttrs = new Vector();
        Attribute firstAttr = new Attribute( "type", "serial" );
        Attribute secondAttr = new Attribute( "version", "1.3" );
        // thirdAttr equals firstAttr in name and value but is a separate instance, because a JDOM
        // Attribute attached to one element cannot be attached to another.
        Attribute thirdAttr = new Attribute( "type", "serial" );
        firstAttrs.add( firstAttr );
        firstAttrs.add( secondAttr );
        secondAttrs.add( thirdAttr );
        firstElement.setAttributes( firstAttrs );
        secondElement.setAttributes( secondAttrs );
        // firstElement also carries version="1.3", which secondElement lacks, so the attribute
        // sets differ.
        same = XMLUtils.compareElements( firstElement, secondElement,
            ignoreHash, false );
        assertFalse( "The element " + firstElement + " should not match " +
            "expected element " + secondElement, same );
        // Test a complex element with similar attributes.
        firstElement = new Element( "complex" );
        secondElement = new Element( "complex" );
        firstAttrs = new Vector();
        secondAttrs = new Vector();
        firstAttr = new Attribute( "type", "serial" );
        thirdAttr = new Attribute( "type", "serial" );
        firstAttrs.add( firstAttr );
        secondAttrs.add( thirdAttr );
        firstElement.setAttributes( firstAttrs );
        secondElement.setAttributes( secondAttrs );
        // Both elements carry only type="serial" on distinct Attribute instances, so they are
        // expected to match by name and value.
        same = XMLUtils.compareElements( firstElement, secondElement,
            ignoreHash, false );
        assertTrue( "The element " + firstElement + " should match " +
            "expected element " + secondElement, same );
    }

    /**
     * Tests that names in the ignore list are left out of the comparison.
     */
    public void testCompareDocumentsIgnoring() throws IOException, JDOMException {
        String file = "command_iterator_out.xml";
        assertTrue( XMLUtils.compareDocuments( testPropsDir + file,
            testPropsDir + "std_" + file, new String[] { "status" } ) );
    }

    /**
     * Tests that a document with a DOCTYPE is validated against the DTD in the dtdfolder.
     */
    public void testBuildDocumentWithDtd() throws Exception {
        File dir = tempDir();
        write( new File( dir, "note.dtd" ), "<!ELEMENT note (to)>\n<!ELEMENT to (#PCDATA)>\n" );
        String header = "<?xml version=\"1.0\"?>\n<!DOCTYPE note SYSTEM \"note.dtd\">\n";
        File valid = write( new File( dir, "valid.xml" ), header + "<note><to>a</to></note>\n" );
        File invalid = write( new File( dir, "invalid.xml" ), header + "<note><from>a</from></note>\n" );
        System.setProperty( "dtdfolder", dir.getPath() + "/" );
        try {
            assertEquals( "note", XMLUtils.buildDocument( valid.getPath() ).getRootElement().getName() );
            try {
                XMLUtils.buildDocument( invalid.getPath() );
                fail( "A document that breaks its DTD should be refused" );
            } catch ( JDOMException e ) {
                // expected
            }
        } finally {
            System.clearProperty( "dtdfolder" );
        }
    }

    /**
     * Tests that a written document reads back the same.
     */
    public void testWriteDocument() throws Exception {
        Document doc = XMLUtils.buildDocument( testPropsDir + "command_iterator_out.xml" );
        String copy = new File( tempDir(), "copy.xml" ).getPath();
        XMLUtils.writeDocument( doc, copy );
        assertTrue( XMLUtils.compareDocuments( doc, XMLUtils.buildDocument( copy ) ) );
    }

    /**
     * Tests the comparison of two gzipped copies of the same document, and that a failed
     * decompression is reported.
     */
    public void testCompareCompressedDocuments() throws Exception {
        File dir = tempDir();
        String[] names = { "first.xml.gz", "second.xml.gz" };
        for ( int i = 0; i < names.length; i++ ) {
            FileInputStream in = new FileInputStream( testPropsDir + "command_iterator_out.xml" );
            OutputStream out = new GZIPOutputStream( new FileOutputStream( new File( dir, names[ i ] ) ) );
            byte[] buffer = new byte[ 4096 ];
            for ( int n; ( n = in.read( buffer ) ) != -1; ) {
                out.write( buffer, 0, n );
            }
            in.close();
            out.close();
        }
        assertTrue( XMLUtils.compareCompressedDocuments( new File( dir, names[ 0 ] ).getPath(),
            new File( dir, names[ 1 ] ).getPath(), new String[ 0 ] ) );
        // Empty files are no gzip data, so gunzip fails while the unzipped copies still stand.
        write( new File( dir, names[ 0 ] ), "" );
        write( new File( dir, names[ 1 ] ), "" );
        try {
            XMLUtils.compareCompressedDocuments( new File( dir, names[ 0 ] ).getPath(),
                new File( dir, names[ 1 ] ).getPath(), new String[ 0 ] );
            fail( "A failed gunzip should be reported" );
        } catch ( IOException e ) {
            // expected
        }
    }

    /**
     * Returns a new temporary folder that is removed on exit.
     */
    private File tempDir() throws IOException {
        File dir = File.createTempFile( "xmlutils", "" );
        dir.delete();
        dir.mkdir();
        dir.deleteOnExit();
        return dir;
    }

    /**
     * Writes the content to the file and returns the file.
     */
    private File write( File file, String content ) throws IOException {
        file.deleteOnExit();
        FileWriter writer = new FileWriter( file );
        writer.write( content );
        writer.close();
        return file;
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
        String className = "org.obbetec.antware.shared.util.test.TestXMLUtils";
        testedClass = Class.forName( className );
        parseArguments( className, args );
        runTestsFromCommandLine( className, args );
    }

}
