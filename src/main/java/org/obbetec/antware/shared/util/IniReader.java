package org.obbetec.antware.shared.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.obbetec.antware.shared.exceptions.DataFormatErrorException;
import org.obbetec.antware.shared.exceptions.InvalidFileFormatException;

/**
 * Reads an INI file into a map of section maps.
 *
 */
public class IniReader {
    private static Logger logger = new Logger("org.obbetec.antware.shared.util.IniReader");
    private Map iniMap = new HashMap();
    private String iniFile;

    /**
     * Creates the IniReader and loads the data from the specified INI
     * file.
     *
     * @param pathname the pathname of the file to read
     * @throws FileNotFoundException when the specified file cannot be found
     * @throws IOException when an I/O error occurs trying to read the file
     * @throws InvalidFileFormatException when the content of the file does not correspond to the proper INI format
    */
    public IniReader(String pathname)
                                         throws FileNotFoundException, IOException, 
                                                InvalidFileFormatException, 
                                                DataFormatErrorException {
        // The file is read during construction, so read and format errors are thrown from here.
        iniFile = pathname;
        initialize(iniFile);
    }

    /**
     * Creates the IniReader without automatically loading a file.
     */
    public IniReader() {
    }

    /**
     * Strips the quotes of a string for storing the string, handling escaped quotes
     * "\"" as data.
     *
     * @param   p_value The source string.
     */
    private String stripQuotes(String p_value) {
        if (logger.isFinerEnabled()) {
            logger.finer("Stripping quotes of string: '" + p_value + "'");
        }

        // Error checking should have already been performed on the data in
        // the section

        // Create a string buffer
        StringBuffer str = new StringBuffer();

        // Removes every unescaped double quote and keeps the text between the quotes, so the
        // quoted text "a,b" becomes a,b. An escaped quote (backslash then quote) is left in place
        // here, and splitValue turns it into a plain quote afterwards.
        int quotePos = 0;

        int curIndex;

        // Each pass resumes just after the quote it removed. A quote as the last character ends
        // the loop with nothing left to append.
        for (curIndex = 0; curIndex < p_value.length(); curIndex = quotePos + 1) {
            quotePos = findQuoteIndex(p_value, curIndex);
            if (quotePos == -1) {
                // No more quotes in the string. Add the rest of the string to the buffer.
                str.append(p_value.substring(curIndex));
                break;
            } else {
                // Add the portion of the string up and excluding the quote.
                str.append(p_value.substring(curIndex, quotePos));
            }
        }

        if (logger.isFinerEnabled()) {
            logger.finer("String after stripping quotes: '" + str.toString() +
                                 "'");
        }

        return str.toString();
    }

    /**
     * Splits a string containing comma separated values and non-quoted and
     * double quoted parameters into a string array with each component.
     *
     * @param   p_value The source string.
     * @return The array of string components.
     */
    private String[] splitValue(String p_value) throws DataFormatErrorException {

        String[] values = new String[1];

        Vector list = new Vector();


        if (logger.isFinerEnabled()) {
            logger.finer("Trying to split value into components: " + p_value);
        }

        int curIndex = 0;

        int sepIndex = 0;

        // An empty value never enters the loop and yields one empty element, added below.
        int length = p_value.length();


        String value = null;

        while (curIndex < length) {
            sepIndex = findSeparator(p_value, curIndex);

            // A comma at the very end adds no empty element: "a,b," gives [a, b], while "a,,b"
            // gives [a, "", b].
            if (sepIndex != -1) {
                // Add the string to the array list
                value = stripQuotes(p_value.substring(curIndex, sepIndex));

                // Convert all "\"" to """
                value = value.replaceAll("\\\\\\\"", "\"");

                value = value.trim();

                list.add(value);

                curIndex = sepIndex + 1;

                if (logger.isFinestEnabled()) {
                    logger.finest("Added value: " + value +
                                          " resuming search from: " +
                                          curIndex);
                }
            } else {
                // Add the string to the array list
                value = stripQuotes(p_value.substring(curIndex));

                value = value.replaceAll("\\\\\\\"", "\"");

                value = value.trim();

                list.add(value);

                if (logger.isFinestEnabled()) {
                    logger.finest("Added value: " + value);
                }

                break;
            }
        }

        if (list.isEmpty()) {
            list.add("");
        }

        values = new String[list.size()];

        list.copyInto(values);

        if (logger.isFinerEnabled()) {
            logger.finer("Values: " + StringUtils.toString(values));
        }

        return values;
    }

    /**
     * Finds the position of the quote in a string, taking into account escaped quotes
     * "\"" which is treated as data.
     *
     * @param   p_value The source string.
     * @param   p_searchStart The position to start the search from.
     */
    private int findQuoteIndex(String p_value, int p_searchStart) {
        if (logger.isFinerEnabled()) {
            logger.finer("Finding the quote in string '" + p_value + "' from " +
                                 p_searchStart);
        }

        // Returns -1 when no unescaped quote exists at or after p_searchStart.
        int quoteIndex = -1;

        int escQuote;

        int length = p_value.length();

        while (p_searchStart < length) {
            // Check the position of the escaped quote
            escQuote = p_value.indexOf("\\\"", p_searchStart);

            // Check the position of the legitimate quote
            quoteIndex = p_value.indexOf("\"", p_searchStart);

            if (logger.isFinestEnabled()) {
                logger.finest("Escaped quote pos: " + escQuote +
                                      " quote pos: " + quoteIndex);
            }

            // A quote counts as escaped only when the nearest backslash-quote pair ends exactly at
            // it. Searching a\"b"c from 0 finds the pair at 1 and the quote at 2, so the search
            // moves on to 3 and returns 4.
            if ((escQuote != -1) && ((escQuote + 1) == quoteIndex)) {
                // quotes are escaped. keep going
                p_searchStart = quoteIndex + 1;
                quoteIndex = -1;
            } else {
                // The next pair of quotes is not escaped, break
                break;
            }
        }

        if (logger.isFinerEnabled()) {
            logger.finer("The quote position is: " + quoteIndex);
        }

        return quoteIndex;
    }

    /**
     * Finds the position of the separator (,) in a string, taking into account escaped quotes
     * "\"" which is treated as data and separators in quoted values.
     *
     * @param   p_value The source string.
     * @param   p_searchStart The position to start the search from.
     */
    private int findSeparator(String p_value,
                                       int p_searchStart) throws DataFormatErrorException {
        if (logger.isFinerEnabled()) {
            logger.finer("Finding the separator in string '" + p_value +
                                 "' from " + p_searchStart);
        }

        // Returns -1 when no comma remains, because the loop condition then leaves sep at -1.
        int sep = 0;

        // Each pass takes the first comma and the first quoted span from p_searchStart. A comma
        // inside that span restarts the search after the closing quote. For "x,y",z searched from
        // 0, comma 2 lies inside quotes 0..4, so the search restarts at 5 and returns 5.
        while ((sep = p_value.indexOf(",", p_searchStart)) > -1) {
            // Check that the separator position is not in an open quoted string
            // if it is, search again from after end quote

            // Find the next quote from p_searchStart
            int quoteStart = findQuoteIndex(p_value, p_searchStart);

            if (quoteStart == -1) {
                // There are no other quoted strings, so exit the loop
                break;
            }

            // Find the end quote for the open quoted value
            int quoteEnd = findQuoteIndex(p_value, quoteStart + 1);

            if (logger.isFinestEnabled()) {
                logger.finest("Quote start: " + quoteStart + " end: " +
                                      quoteEnd);
            }

            // An unclosed quote fails the whole value as long as a comma remains to be checked.
            // This holds even when the comma comes before the quote, as in a,"b.
            if (quoteEnd == -1) {
                throw new DataFormatErrorException("Could not detect closing " +
                                                           "quote for quote " +
                                                           "starting at position " +
                                                           quoteStart +
                                                           " in string " +
                                                           p_value);
            }

            if (!((sep > quoteStart) && (sep < quoteEnd))) {
                // If the separator is not between the two quotes, we are ok
                break;
            }

            p_searchStart = quoteEnd + 1;
        }

        if (logger.isFinerEnabled()) {
            logger.finer("The separator position is: " + sep);
        }

        return sep;
    }

    /**
     * Add the param and value to a section map. All comma separated values will be
     * added to a vector that contains string values. If the parameter already exists
     * in this map, the value is append to the existing ones. If its the first occurance
     * it will be a simple string.
     *
     * @param   sectionMap The map of all parameters assigned to a section.
     * @param   param The parameter to set.
     * @param   value The string that contains the values to assign.
     */
    public void addValue(Map sectionMap, String param,
                                String value) throws DataFormatErrorException {
        if (logger.isFinerEnabled()) {
            logger.finer("Adding the param '" + param + "' and value '" +
                                 value + "'");
        }

        String[] newValues = splitValue(value);

        if (newValues.length > 1) {
            if (logger.isFinestEnabled()) {
                logger.finest("Multiple values specified, split values: " +
                                      StringUtils.toString(newValues));
            }
        }

        // One value is stored as a String and several as a Vector. A repeated parameter promotes
        // the String to a Vector and appends to it, so "x=a" followed by "x=b,c" yields [a, b, c].
        if (sectionMap.containsKey(param)) {
            if (logger.isFinestEnabled()) {
                logger.finest("Section map contains param. Resuing entry.");
            }

            // Get the list of values currently stored for this param
            Object existingValue = sectionMap.get(param);

            Vector valueVector = null;

            if (existingValue instanceof String) {
                valueVector = new Vector();
                valueVector.add(existingValue);
            } else {
                // the value is already a vector
                valueVector = (Vector)existingValue;
            }

            // An existing Vector is appended to in place, so a Vector previously returned by
            // getValueVector also sees the new values.
            if (newValues.length > 1) {
                for (int i = 0; i < newValues.length; i++) {
                    valueVector.add(newValues[i]);
                }
            } else {
                valueVector.add(newValues[0]);
            }

            sectionMap.put(param, valueVector);
        } else {
            if (logger.isFinestEnabled()) {
                logger.finest("Param does not exist. Creating new entry.");
            }

            setValue(sectionMap, param, newValues);
        }


        if (logger.isFinerEnabled()) {
            logger.finer("Finished adding parameter and value to section map.");
        }


        if (logger.isFinestEnabled()) {
            logger.finest("Added values: " +
                                  StringUtils.toString(newValues));
        }
    }

    /**
     * Set the param and value to a section map. All comma separated values will be
     * set to a vector that contains string values.
     *
     * @param   sectionMap The map of all parameters assigned to a section.
     * @param   param The parameter to set.
     * @param   newValues The string that contains the values to assign.
     */
    private void setValue(Map sectionMap, String param, String[] newValues) {
        if (logger.isDebugEnabled()) {
            logger.debug("Setting the value for param: " + param +
                                 " values: " + StringUtils.toString(newValues));
        }

        // Replaces any previous entry for param, unlike addValue.
        if (newValues.length > 1) {
            // Put the the vector

            // Create a vector containing the values
            Vector valueVector = new Vector();

            for (int i = 0; i < newValues.length; i++) {
                valueVector.add(newValues[i]);
            }

            sectionMap.put(param, valueVector);
        } else {
            // Only one value. Put that one value in the map as a string.
            sectionMap.put(param, newValues[0]);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Finished setting values.");
        }
    }


    /**
     * Set the param and value to a section map. All comma separated values will be
     * set to a vector that contains string values.
     *
     * @param   sectionMap The map of all parameters assigned to a section.
     * @param   param The parameter to set.
     * @param   value The string that contains the values to assign.
     */
    public void setValue(Map sectionMap, String param,
                                String value) throws DataFormatErrorException {
        // Empty values are refused here, unlike in addValue.
        if ((value == null) || (value.length() == 0)) {
            throw new DataFormatErrorException("The specified value for param '" +
                                                       param +
                                                       "' is null or empty.");
        }

        String[] newValues = splitValue(value);

        // Put the param and value in the map
        setValue(sectionMap, param, newValues);
    }

    /**
     * Reads the INI file with the specified pathname.
     * @param iniFile the file to read
     * @throws FileNotFoundException when the specified file cannot be found
     * @throws IOException when an I/O error occurs trying to read the file
     */
    private void initialize(String iniFile)
                                                         throws IOException, 
                                                                InvalidFileFormatException, 
                                                                DataFormatErrorException {
        logger.info("Loading INI file '" + iniFile + "'.");

        BufferedReader r = new BufferedReader(new FileReader(iniFile));
        String line;
        String section = null;
        Map sectionMap;
        // lookingAt() matches only at the start of the line, so "key=[a]" stays a parameter line.
        Pattern sectionPattern = Pattern.compile("\\[(.+?)\\]");
        Matcher matcher;

        // The reader is closed whether the load ends normally or with an exception.
        try {
            while ((line = r.readLine()) != null) {
                if (logger.isFinestEnabled()) {
                    logger.finest("Processing line: " + line);
                }

                line = line.trim();

                // Only a ';' at the start of the trimmed line marks a comment. A ';' later in the line
                // stays part of the value.
                if (line.equals("") || line.startsWith(";"))
                    // a comment
                    continue;

                matcher = sectionPattern.matcher(line);

                if (matcher.lookingAt()) {
                    section = matcher.group(1);

                    if (logger.isFinestEnabled()) {
                        logger.finest("Section [" + section + "] beginning.");
                    }

                    // Create a map for the section
                    sectionMap = new HashMap();

                    // New section started
                    if (iniMap.get(section) != null) {
                        logger.fatal("Section already exists. ");

                        throw new InvalidFileFormatException("The file contains multiple occurences of section [" +
                                                                     section + "]");
                    }

                    // Put the section map in the section
                    iniMap.put(section, sectionMap);
                } else if (section != null) {
                    String param;
                    String value;
                    // Only the first "=" splits the line, so "a=b=c" gives param a and value "b=c".
                    int firstEqIndex = line.indexOf("=");
                    if (firstEqIndex == -1) {
                        throw new InvalidFileFormatException("\"=\" expected in line: " + line);
                    }

                    param = line.substring(0, firstEqIndex).trim();

                    value = line.substring(firstEqIndex + 1).trim();

                    if (logger.isFinestEnabled()) {
                        logger.finest("Parameter '" + param + "' has value'" + value +
                                              "'");
                    }

                    sectionMap = (Map)iniMap.get(section);

                    // Add the the param and value map
                    addValue(sectionMap, param, value);
                } else {
                    // Parameter lines before the first header are rejected.
                    throw new InvalidFileFormatException("[section] header expected");
                }
            }
        } finally {
            r.close();
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Finished loading INI file.");
        }

        if (logger.isFinerEnabled()) {
            logger.finer("INI Map: " + iniMap);
        }
    }

    /**
     * Returns the value for the specified parameter in the specified section.
     * <p>
     * Returns the given default value if the specified section or parameter
     * does not exist.
     * <p>
     * Use this method for values that have objects Strings, etc...<br>
     * Use the getValueString() method for a string representation of a value.
     *
     * @param section the section of the INI file <code>from</code> which the value is being read
     * @param parameter the parameter whose value is being read
     * @param value the value to return if the specified section or parameter does not exist
     * @return the value for the specified parameter
     */
    public Object getValue(String section, String parameter, Object value) {
        if (logger.isFinerEnabled()) {
            logger.finer("Returning the value for param '" + parameter +
                                 "' in section '" + section + "'.");
        }

        // The default is returned both for a missing section and for a missing parameter in an
        // existing section.
        if (iniMap.containsKey(section)) {
            Map sectionMap = (Map)iniMap.get(section);

            if (sectionMap.containsKey(parameter)) {
                value = sectionMap.get(parameter);
            }
        } else {
            if (logger.isFinerEnabled()) {
                logger.finer("Specified section '" + section +
                                     "' does not exist.");
            }
        }

        if (logger.isFinerEnabled()) {
            logger.finer("The value is : " + value);
        }

        return value;
    }

    /**
     * Returns the value for the specified parameter in the specified section.
     * <p>
     * Returns <code>null</code> if the specified section or parameter
     * does not exist.
     * <p>
     * Use this method for values that have objects Strings, etc...<br>
     * Use the getValueString() method for a string representation of a value.
     *
     * @param section the section of the INI file <code>from</code> which the value is being read
     * @param parameter the parameter whose value is being read
     * @return the value for the specified parameter
     */
    public Object getValue(String section, String parameter) {
        return getValue(section, parameter, null);
    }

    /**
     * Returns the value for the specified parameter in the specified section.
     * <p>
     * Returns the given default value if the specified section or parameter
     * does not exist.
     * <p>
     * Use this method to retrieve the string representation of all values.<br>
     * Use the getValue() method in case the value has objects Strings, etc...
     *
     * @param section the section of the INI file <code>from</code> which the value is being read
     * @param param the parameter whose value is being read
     * @param defaultValue the value to return if the specified section or parameter does not exist
     * @return the value for the specified parameter
     */
    public String getValueString(String section, String param,
                                        String defaultValue) {
        if (logger.isFinerEnabled()) {
            logger.finer("Returning the value for param '" + param +
                                 "' in section '" + section + "'.");
        }

        Object o = getValue(section, param, defaultValue);

        if (o != null) {
            // Several values are joined with commas, so a stored [a, b] gives "a,b". Quotes were
            // stripped on load, so a value that itself contains a comma cannot be told apart from
            // two values in this string.
            if (o instanceof Vector) {
                // Build a comma separated string if multiple values exist
                boolean firstPass = true;

                StringBuffer sbuf = new StringBuffer();

                Iterator i = ((Vector)o).iterator();

                // Write each value in the list
                while (i.hasNext()) {
                    if (!firstPass) {
                        sbuf.append(",");
                    } else {
                        firstPass = false;
                    }

                    sbuf.append(i.next());
                }

                defaultValue = sbuf.toString();
            } else {
                defaultValue = o.toString();
            }
        }

        if (logger.isFinerEnabled()) {
            logger.finer("Returned the value '" + defaultValue +
                                 "' for param '" + param + "'.");
        }

        return defaultValue;
    }

    /**
     * Returns a vector of string values for the specified parameter and section.
     * <p>
     * If no param exists or it is specifed without values, a vector with a zero
     * size is returned.
     *
     * @param   section The section that contains the param.
     * @param   param The parameter to retrieve.
     * @return A list of values for the param.
     */
    public Vector getValueVector(String section, String param) {
        if (logger.isFinerEnabled()) {
            logger.finer("Returning the list of values for param '" + param +
                                 "' in section '" + section + "'.");
        }

        Vector vec = new Vector();

        Object o = getValue(section, param);

        if (o != null) {
            if (o instanceof String) {
                // Only one value exists and is stored as a string
                vec.add(o);
            } else {
                // The stored Vector itself is returned, so changes to it alter the section map. A
                // single value is instead placed in a new Vector.
                vec = (Vector)o;
            }
        }

        if (logger.isFinerEnabled()) {
            logger.finer("Returned the value list.");
        }

        if (logger.isFinestEnabled()) {
            logger.finest("Values: " + vec);
        }

        return vec;
    }

    /**
     * Returns the names of the sections in the file.
     *
     * @return the names of the sections in the file
     */
    public Collection getSections() {
        // This is a view of the map's keys, so later changes to the map show through it.
        return iniMap.keySet();
    }

    /**
     * Returns the INI configuration data as a map of maps structured by
     * section.
     *
     * @return the map of section maps
     */
    public Map getIniMap() {
        return iniMap;
    }

    /**
     * Returns all the parameters for the specified section.
     * @param section the section whose parameters are being asked for
     * @return all the parameters for the specified section
     */
    public Collection getParameters(String section) {
        if (iniMap.containsKey(section)) {
            return ((Map)iniMap.get(section)).keySet();
        } else {
            // A missing section gives an empty collection rather than null.
            return new Vector();
        }
    }

    /**
     * Returns the map representing the section.
     *
     * @param   section The section to retrieve.
     * @return The map that contains all the parameters and values for the section.
     */
    public Map getSectionMap(String section) {
        // Returns null when the section does not exist.
        return (Map)iniMap.get(section);
    }

    /**
     * Sets the map representing the section.
     *
     * @param   section The section to set.
     * @param   map The new map.
     */
    public void setSectionMap(String section, Map map) {
        // Replaces any existing section of that name. The duplicate check applies only while
        // loading a file.
        iniMap.put(section, map);
    }
}
