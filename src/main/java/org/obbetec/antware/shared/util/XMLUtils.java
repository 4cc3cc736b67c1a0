package org.obbetec.antware.shared.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Attribute;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.obbetec.antware.shared.testing.SimilarityUtils;

/**
 * Utility class to compare XML documents
 */
public class XMLUtils {

    private static Logger logger = new Logger("org.obbetec.antware.shared.util.XMLUtils");

    /**
     * Builds the document using SAXBuilder.
     * If the document references a DTD (including absolute path), validation of the document is performed during the build;
     * otherwise the document content is checked for well formedness only.
     */
    public static synchronized Document buildDocument(String xmlFileName) throws IOException, JDOMException {
        /* Determine whether the xml document that must be compared has a <!DOCTYPE> statement.
           Some references to dtd may not have the path to it (just "sequence_traits.dtd"), that's ok; if parsing will not work xml is invalid */
        if (containsDocType(xmlFileName)) {
            // The configured DTD folder becomes the system-ID base, so a bare reference such as
            // "sequence_traits.dtd" resolves inside that folder.
            String dtdPrefix = AppConfig.getInstance().getProperty("dtdfolder");
            dtdPrefix = "file:///" + dtdPrefix;
            // A validating builder throws JDOMException when the document breaks its DTD or the
            // DTD cannot be found.
            SAXBuilder builder = new SAXBuilder(true);
            return builder.build(new FileInputStream(xmlFileName), dtdPrefix);
        } else {
            // Without a DOCTYPE, only well-formedness is checked.
            SAXBuilder builder = new SAXBuilder(false);
            return builder.build(new FileInputStream(xmlFileName));
        }
    }

    /**
     * A plain text scan that stops at the first line containing "<!DOCTYPE", wherever that text
     * occurs in the line.
     */
    private static boolean containsDocType(String xmlFileName) throws IOException {
        LineNumberReader lnr = new LineNumberReader(new FileReader(xmlFileName));

        String line;
        while ((line = lnr.readLine()) != null) {
             if (line.indexOf("<!DOCTYPE") != -1)    {
                    lnr.close();
                    return true;
             }
        }
        lnr.close();
        return false;
    }

    /**
     * Writes the xml document to a file with a pretty xml format (line breaks & indentation).
     * @param document The document to be written to a file
     * @param xmlFileName Name (and path) of file that will store the xml document
     */
    public static synchronized void writeDocument(Document document, String xmlFileName) throws IOException {
        // An existing file is truncated. The pretty format rewrites whitespace, so the output can
        // differ textually from a parsed input file.
        FileOutputStream outStream = new FileOutputStream(xmlFileName);

        XMLOutputter outputter = new XMLOutputter();
        outputter.setFormat(Format.getPrettyFormat());
        try {
            outputter.output(document, outStream);
        } finally {
            outStream.close();
        }
    }

    /**
     * Two absent doctypes match and one absent doctype does not. Otherwise the element name,
     * public ID and system ID must each be null on both sides or be equal strings.
     */
    private static boolean compareDocTypes(DocType first, DocType second) {
        // First check wether both are null
        if (first == null && second == null) {
            return true;
        }

        // First check wether one of the doctypes is null
        if (first == null || second == null) {
            return false;
        }

        // Now compare the valuess
        if (first.getElementName() != null && second.getElementName() != null) {
            if (!first.getElementName().equals(second.getElementName())) {
                return false;
            }
        } else {
            if (first.getElementName() != null || second.getElementName() != null) {
                return false;
            }
        }

        if (first.getPublicID() != null && second.getPublicID() != null) {
            if (!first.getPublicID().equals(second.getPublicID())) {
                return false;
            }
        } else {
            if (first.getPublicID() != null || second.getPublicID() != null) {
                return false;
            }
        }

        if (first.getSystemID() != null && second.getSystemID() != null) {
            if (!first.getSystemID().equals(second.getSystemID())) {
                return false;
            }
        } else {
            if (first.getSystemID() != null || second.getSystemID() != null) {
                return false;
            }
        }

        if (first.getSystemID() != null && !first.getSystemID().equals(second.getSystemID())) {
            return false;
        }

        return true;
    }

    /**
     * Compares the contents of two elements.
     * If the elements have differing names, values, number of children or attributes - the two are not the same.
     * If both have children - children are compared recursively.
     *
     * @param first the first element
     * @param second the second element
     * @param ignoreHash the list of element names to ignore. If an element with the given name is found it will be ignored.
     */
    public static boolean compareElements(Element first, Element second, HashSet ignoreHash, boolean ignoreOrder) {
        if (logger.isFinerEnabled()) {
            logger.finer("Comparing element '" + first.getName() +
            "' to element '" + second.getName() + "'.");
        }

        // The ignore test runs first and uses only first's name: a listed element matches whatever
        // stands in second.
        if (ignoreHash.contains(first.getName())) {
            if (logger.isFinestEnabled()) {
                logger.finest("Element in ignore hash. Ignoring!");
            }

            return true;
        }

        if (first == null || second == null) {
            if (logger.isFinestEnabled()) {
                logger.finest("One of the elements is null!");
            }

            return false;
        }

        if (!first.getName().equals(second.getName())) {
            if (logger.isFinestEnabled()) {
                logger.finest("The element names do not match");
            }

            return false;
        }

        if (logger.isFinestEnabled()) {
            logger.finest("First value '" + first.getTextTrim() +
            "' second value '" + second.getTextTrim() + "'");
        }

        // getTextTrim drops only surrounding whitespace, so "a " and " a" match but "a b" and "a
        // b" do not.
        if (!first.getTextTrim().equals(second.getTextTrim())) {
            if (logger.isFinestEnabled()) {
                logger.finest("The element values do not match");
            }

            return false;
        }

        if (first.getChildren().size() > 0 && second.getChildren().size() > 0) {
            if (logger.isFinestEnabled()) {
                logger.finest("Comparing the children of element '" + first.getName() + "'");
            }

            // JDOM child lists are live, so the removals below take ignored children out of the
            // callers' documents themselves.
            List firstChildren = first.getChildren();
            List secondChildren = second.getChildren();

            ListIterator firstChildrenIterator = firstChildren.listIterator();
            while(firstChildrenIterator.hasNext()) {
                Element childInQuestion = (Element) firstChildrenIterator.next();
                if (ignoreHash.contains(childInQuestion.getName())) {
                    firstChildrenIterator.remove();
                    if (logger.isFinestEnabled()) {
                        logger.finest("[" + childInQuestion.getName() + "] was removed.");
                    }
                }
            }

            ListIterator secondChildrenIterator = secondChildren.listIterator();
            while(secondChildrenIterator.hasNext()) {
                Element childInQuestion = (Element) secondChildrenIterator.next();
                if (ignoreHash.contains(childInQuestion.getName())) {
                    secondChildrenIterator.remove();
                    if (logger.isFinestEnabled()) {
                        logger.finest("[" + childInQuestion.getName() + "] was removed.");
                    }
                }
            }

            if (logger.isFinestEnabled()) {
                logger.finest("First element has " + firstChildren.size() +
                " children, Second element has " + secondChildren.size() + "'");
            }

            // Counts are compared after ignored children are removed, so ignored children never
            // cause a count mismatch.
            if (firstChildren.size() != secondChildren.size()) {
                if (logger.isFinestEnabled()) {
                    logger.finest("The two elements have different child count");
                    logger.finest("First:\n" + firstChildren + "\nSecond:\n" + secondChildren);
                }

                return false;
            }
			// For each child of first, a same-named child of second that compares equal and is not
			// yet matched counts as its match. ignoreOrder is passed down, so it applies at every
			// depth.
			if (ignoreOrder) {
				HashSet matched = new HashSet();
				for (Iterator i1 = firstChildren.iterator(); i1.hasNext(); ) {
					// each child of the first element needs its own match in the second element
					boolean found = false;
					Element elementOne = (Element) i1.next();
					for (Iterator i2 = secondChildren.iterator(); i2.hasNext(); ) {
						Element elementTwo = (Element) i2.next();
						if (!elementOne.getName().equals(elementTwo.getName()) || matched.contains(elementTwo)) {
							continue;
						}
						found = compareElements(elementOne, elementTwo, ignoreHash, ignoreOrder);
						if (found) {
							matched.add(elementTwo);
							break;
						}
					}
					if (!found) {
						return found;
					}
				}
			} else {
				boolean found = false;
				// Children are paired by position. The sizes are already equal here, so i2 runs
				// out exactly when i1 does.
				for (Iterator i1 = firstChildren.iterator(), i2 = secondChildren.iterator(); i1.hasNext();) {
					Element elementOne = (Element) i1.next();
					Element elementTwo = (Element) i2.next();
					found = compareElements(elementOne, elementTwo, ignoreHash, ignoreOrder);
					if (!found) {
						return found;
					}
				}
			}
        } else if (first.getChildren().size() > 0 || second.getChildren().size() > 0) {
            if (logger.isFinestEnabled()) {
                logger.finest("Only one of the elements has children");
            }

            return false;
        }

        // Attribute lists are live too, so ignored attributes are removed from the callers'
        // elements. The same names serve for both elements and attributes.
        List firstAttrs = first.getAttributes();
        List secondAttrs = second.getAttributes();

        ListIterator firstAttributesIterator = firstAttrs.listIterator();
        while(firstAttributesIterator.hasNext()) {
            Attribute attributeInQuestion = (Attribute) firstAttributesIterator.next();
            if (ignoreHash.contains(attributeInQuestion.getName())) {
                firstAttributesIterator.remove();
                if (logger.isFinestEnabled()) {
                    logger.finest("[" + attributeInQuestion.getName() + "] was removed.");
                }
            }
        }

        ListIterator secondAttributesIterator = secondAttrs.listIterator();
        while(secondAttributesIterator.hasNext()) {
            Attribute attributeInQuestion = (Attribute) secondAttributesIterator.next();
            if (ignoreHash.contains(attributeInQuestion.getName())) {
                secondAttributesIterator.remove();
                if (logger.isFinestEnabled()) {
                    logger.finest("[" + attributeInQuestion.getName() + "] was removed.");
                }
            }
        }

        if (logger.isFinerEnabled()) {
            logger.finer("Comparing attributes.");
        }

        // Attributes are checked only after every child has matched, so a child mismatch returns
        // false without reaching this point.
        if (!SimilarityUtils.areCollectionsSimilar(firstAttrs, secondAttrs)) {
            if (logger.isFinerEnabled()) {
                logger.finer("The attributes do not match");
            }

            return false;
        }

        if (logger.isFinerEnabled()) {
            logger.finer("The two elements with name '" + first.getName() + "' are same.");
        }

        return true;
    }

    /**
     * This is the driver method for the compare operation. It allows for just checking
     * two different docs.
     */
    public static boolean compareDocuments(String firstFileName, String secondFileName) throws IOException, JDOMException {
        // Both files go through buildDocument, so the DOCTYPE and DTD rules there apply to each.
        if (logger.isFinerEnabled()) {
            logger.finer("Comparing XML files '" + firstFileName + "' with '" + secondFileName + "'");
        }

        Document first = buildDocument(firstFileName);
        Document second = buildDocument(secondFileName);

        return compareDocuments(first, second);
    }

    /**
     * This is the driver method for the compare operation. It allows for just checking two different docs.
     */
    public static boolean compareDocuments(String firstFileName, String secondFileName, String[] ignoreElements) throws IOException, JDOMException {
        return compareDocuments(firstFileName, secondFileName, ignoreElements, false);
    }

    /**
     * This is the driver method for the compare operation. It allows for just checking two different docs.
     */
    public static boolean compareDocuments(String firstFileName, String secondFileName, String[] ignoreElements, boolean ignoreOrder) throws IOException, JDOMException {
        // The joined names are used only for the log message.
        StringBuffer sbuf = new StringBuffer();
        for(int i = 0; i < ignoreElements.length; i++) {
            sbuf.append(ignoreElements[i]).append(", ");
        }

        if (logger.isFinerEnabled()) {
            logger.finer("Comparing XML files '" + firstFileName + "' with '" + secondFileName + "' ignoring elements: " + sbuf.toString() + " ignore order: " + ignoreOrder);
        }

        Document first = buildDocument(firstFileName);
        Document second = buildDocument(secondFileName);

        return compareDocuments(first, second, ignoreElements, ignoreOrder);
    }

    /**
     * This is the driver method for comparing the two Jdom docs.
     */
    public static boolean compareDocuments(Document firstDoc, Document secondDoc) {
        // This hash is empty, compare everything
        HashSet ignoreHash = new HashSet();

        return compareDocs(firstDoc, secondDoc, ignoreHash);
    }

    /**
     * This method is the driver method for the compare operation. It allows for just checking
     * two different docs.
     *
     * @param ignoreElements A string[] of the elements to be ignored in the
     * compare operation.
     */
    public static boolean compareDocuments(Document firstDoc, Document secondDoc, String[] ignoreElements) {
        return compareDocuments(firstDoc, secondDoc, ignoreElements, false);
    }

    /**
     * This method is the driver method for the compare operation. It allows for just checking
     * two different docs.
     *
     * @param ignoreElements A string[] of the elements to be ignored in the
     * compare operation.
     * @param ignoreOrder if <code>true</code> the order in which elements are checked will not be important. If false the order in which elements are entered into the two documents will be checked! 
     */
    public static boolean compareDocuments(Document firstDoc, Document secondDoc, String[] ignoreElements, boolean ignoreOrder) {
        // The ignore names apply to element and attribute names at every depth, not only to the
        // root's children.
        HashSet ignoreHash = new HashSet();
        for (int i = 0; i < ignoreElements.length; i++) {
            ignoreHash.add(ignoreElements[i]);
        }

        return compareDocs(firstDoc, secondDoc, ignoreHash, ignoreOrder);
    }

    /**
     * This method is the actual worker method for thecompare operation.
     */
    public static boolean compareDocs(Document firstDoc, Document secondDoc, HashSet ignoreHash) {
        return compareDocs(firstDoc, secondDoc, ignoreHash, false);
    }

    /**
     * This method is the actual worker method for thecompare operation.
     */
    public static boolean compareDocs(Document firstDoc, Document secondDoc, HashSet ignoreHash, boolean ignoreOrder) {

        Element firstRoot = firstDoc.getRootElement();
        Element secondRoot = secondDoc.getRootElement();

        // The doctypes are compared before anything in the element tree.
        if (!compareDocTypes(firstDoc.getDocType(), secondDoc.getDocType())) {
            return false;
        }

        // Compare the root node elements
        if (!compareElements(firstRoot, secondRoot, ignoreHash, ignoreOrder)) {
            return false;
        }

        return true;
    }

    /**
     * Compares the contents of two attributes.
     *
     * @param first the first attribute
     * @param second the second attribute
     */
    public static boolean compareAttribute(Attribute first, Attribute second) {
        // Names and values must be equal strings, case included.
        if (!first.getName().equals(second.getName())) {
            if (logger.isFinerEnabled())  {
                logger.finer("Attribute name mismatch");
            }

            return false;
        }

        if (!first.getValue().equals(second.getValue())) {
            if (logger.isFinerEnabled()) {
                logger.finer("Attribute value mismatch");
            }

            return false;
        }

        return true;
    }

    /**
     * Command line entry
     */
    public static void main(String[] args) throws IOException, JDOMException {
        // args[0] and args[1] are the two files, and any further arguments are ignored names.
        // Order is always significant on this path.
        Document firstDoc = buildDocument(args[0]);
        Document secondDoc = buildDocument(args[1]);

        if (args.length > 2) {
            String[] ignoreElements = new String[args.length - 2];
            for (int i = 2; i < args.length; i++) {
                ignoreElements[i-2] = args[i];
            }

            System.out.println("The two documents are same: " +
            compareDocuments(firstDoc, secondDoc, ignoreElements));
        } else {
            System.out.println("The two documents are same: " +
            compareDocuments(firstDoc, secondDoc));
        }

        System.exit(0);
    }

    /**
     * This is the driver method for the compare operation. It allows for just
     * checking two different docs. NOTE: this method assumes that the two files
     * being passed in are gzipped! Also NOTE: it assumes the acutal files are being passed in!
     */
    public static boolean compareCompressedDocuments(String firstFileName, String secondFileName, String[] ignoreElements) throws IOException, JDOMException {
        if (logger.isFinerEnabled()) {
            logger.finer("Comparing compressed XML files '" + firstFileName +
            "' with '" + secondFileName + "'");
        }

        // Decompress the files to be compared
        String [] args = new String[3];
        // One gunzip call decompresses both files, replacing each with a copy that lacks the ".gz"
        // suffix.
        args[0] = "/usr/bin/gunzip";
        args[1] = firstFileName;
        args[2] = secondFileName;

        Process process = Runtime.getRuntime().exec(args);
        // The uncompressed files must exist before they are read
        try {
            if (process.waitFor() != 0) {
                throw new IOException("gunzip failed for " + firstFileName + " or " + secondFileName);
            }
        } catch (InterruptedException e) {
            // If interrupted, the interrupt flag is restored and the comparison goes ahead.
            Thread.currentThread().interrupt();
        }
        // The name loses its last extension: "run.xml.gz" gives "run.xml". A name without '.'
        // makes substring throw StringIndexOutOfBoundsException.
        String firstUnCompFileName = firstFileName.substring(
        0, firstFileName.lastIndexOf('.'));
        String secondUnCompFileName = secondFileName.substring(
        0, secondFileName.lastIndexOf('.'));

        Document first = buildDocument(firstUnCompFileName);
        Document second = buildDocument(secondUnCompFileName);

        return compareDocuments(first, second, ignoreElements);
    }

}
