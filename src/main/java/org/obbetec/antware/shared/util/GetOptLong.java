package org.obbetec.antware.shared.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Level;

/**
 * Command line option parser supporting both long options ("--name") and
 * short options ("-n"), in the style of <code>Getopt::Long</code> and the
 * unix <code>getopt()</code>.
 */
public class GetOptLong {
    private static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(GetOptLong.class);

    /**
     * The double dash "--" that marks the beginning of long options.
     */
    private static final String LONG_OPTION_IDENT = "--";

    /**
     * A double dash "--" terminates the processing of options.
     */
    private static final String OPTION_TERMINATOR = "--";

    /**
     * The single dash "-" that marks the beginning of options.
     */
    private static final String SHORT_OPTION_IDENT = "-";

    /**
     * Determine sensitivity of name-matching.
     */
    private boolean caseSensitive = false;

    /**
     * List of parameter configurations.
     */
    public ArrayList configList = new ArrayList();

    /**
     * This will contain the user's configuration once it's processed.
     */
    private HashMap configOptions = new HashMap();

    /**
     * This will contain the user's options once they've been processed.
     */
    private HashMap options = new HashMap();

    /**
     * Arguments following the option terminator.
     */
    public String[] remainingArgs;

    /**
     * Strictness flag indicates whether warnings will cause an Exception to be
     * thrown or not.
     */
    private boolean strict = false;

    /**
     * Returns true if the command line argument begins with a double dash "--".
     * If this returns true then it's implied that it's a long option.
     * Arguments beginning with 3 or more dashes are rejected.
     *
     * @param    pArg                Command line argument to be tested.
     */
    private static boolean isLongOption(String pArg) {
        logger.debug("In isLongOption.");

        // Check if the first 2 characters are dashes.
        boolean longOption = pArg.startsWith(LONG_OPTION_IDENT);

        // Check if the third character is a dash "-".
        if (longOption) {
            // A lone "--" passes this test and counts as a long option. It is also the terminator,
            // which truncateTerminatedArgs removes before any option is examined. Returning false
            // here does not reject a word such as "---x" overall, because isShortOption then
            // accepts it for its leading dash.
            if (pArg.length() > 2 && pArg.charAt(2) == SHORT_OPTION_IDENT.charAt(0)) {
                logger.error("Begins with 3 or more dashes. Invalid option.");

                return false;
            }
        }

        return longOption;
    }

    /**
     * Returns true if the command line argument is a long or a short option.
     *
     * @param    check                Command line argument to be tested.
     */
    private static boolean isOption(String check) {
        logger.debug("In isOption.");

        // Any word starting with a dash counts as an option, including "-" alone and negative
        // numbers such as "-5". Such words are therefore never taken as option values.
        return isLongOption(check) || isShortOption(check);
    }

    /**
     * Returns true if the command line argument begins with a dash "-" and is
     * not a long option.
     *
     * @param    check                Command line argument to be tested.
     */
    private static boolean isShortOption(String check) {
        logger.debug("In isShortOption.");

        boolean isLong = isLongOption(check);

        return check.startsWith(SHORT_OPTION_IDENT) && !isLong;
    }

    /**
     * Constructor builds an empty object.
     */
    public GetOptLong() {
        strict = false;
    }

    /**
     * Constructor sets the configuration.
     */
    public GetOptLong(boolean pStrict, String[] pConfigOptions) {
        if (logger.isDebugEnabled()) {
            logger.debug("Setting strictness to " + Boolean.toString(pStrict) + ".");
        }

        strict = pStrict;

        // Process passed config options.
        for (int i = 0; i < pConfigOptions.length; i++) {
            // Entries are only collected here. They are turned into types when getOptions runs.
            setConfig(pConfigOptions[i]);
        }
    }

    /**
     * Constructor sets the configuration.
     */
    public GetOptLong(String[] pConfigOptions) {
        this(false, pConfigOptions);
    }

    /**
     * Return the configuration that has been set for this object.
     */
    public String[] getConfig() {
        logger.debug("In getConfig.");

        return (String[]) configList.toArray(new String[configList.size()]);
    }

    /**
     * Parse the arguments passed with their configuration.
     */
    public HashMap getOptions(String[] pCommandLineArgs) throws IllegalArgumentException {
        logger.debug("In GetOptions.");

        // Truncation must come first. It fills remainingArgs and drops the first "--" and
        // everything after it, so only the words before it are parsed.
        String[] cleanCommandLineArgs = truncateTerminatedArgs(pCommandLineArgs);
        // The configuration is rebuilt from configList on every call, so entries added with
        // setConfig between calls take effect. The options map is never cleared, so results from
        // earlier calls remain in it.
        String[] finalConfig = getConfig();

        // Then process that as the config parameters.
        setConfigOptions(finalConfig);

        // Loop through the arguments processing them.
        for (int i = 0; i < cleanCommandLineArgs.length; i++) {
            String word = cleanCommandLineArgs[i];
            logger.debug("Processing " + word + ".");

            // Check if it's a terminator with an improper location.
            if (word.equals(OPTION_TERMINATOR)) {
                // Truncation leaves no element equal to "--", so this check does not fire on the
                // normal path.
                String message = "Encountered the option terminator after it supposed to be trimmed.";
                logger.fatal(message);
                throw new IllegalArgumentException(message);
            }

            // Check if the current word is an option, else it's considered an argument.
            if (isOption(word)) {
                // Check whether "=" is contains in the command line parameter name.
                if (TestString.contains(word, '=')) {
                    logger.debug("Contains \"=\"");
                    // The value comes from inside the word, so the following word is left to be
                    // examined on its own.
                    processOptionWithEquals(word);
                } else {
                    logger.debug("Does not contain \"=\"");

                    String possibleValue;

                    // Check if this is last argument processed.
                    logger.debug("Check if this is the last argument to process.");
                    if ((i + 1) < cleanCommandLineArgs.length) {
                        logger.debug("It's not...");
                        // The next word is offered as a value but not consumed. It is visited
                        // again in the next iteration and skipped there if it is not an option.
                        possibleValue = cleanCommandLineArgs[i + 1];
                    } else {
                        logger.debug("It is.");
                        // For the last word the value is empty. A flag ignores it and a string
                        // stores "". Byte, double, float and long reject it through
                        // NumberFormatException.
                        possibleValue = "";
                    }

                    processOption(word, possibleValue);
                }
            } else {
                // Plain words are never recorded, whether or not they followed an option. Only the
                // words after "--" are kept, through getRemaining.
                if (logger.isDebugEnabled()) {
                    logger.debug("Encountered a parameter value: " + cleanCommandLineArgs[i] + ". Skipping...");
                }
            }
        }

        Iterator t = configOptions.entrySet().iterator();

        while (t.hasNext()) {
            Map.Entry e = (Map.Entry) t.next();
            String key = (String) e.getKey();

            if (e.getValue().equals("flag") && (!options.containsKey(key))) {
                // The parameter does not have a default value.
                // The parameter is a flag.
            }
        }

        // The internal map itself is returned, so later calls keep adding to the map the caller
        // already holds.
        return options;
    }

    /**
     * Return the elements of <b>commandLineArgs</b> positioned after the
     * <tt>--</tt> option terminator.
     */
    public String[] getRemaining() {
        if (logger.isDebugEnabled()) {
            // remainingArgs is assigned only in getOptions, so this requires a prior call to
            // getOptions.
            logger.debug("In getRemaining.\n" + "getRemaining has length " + remainingArgs.length);
        }

        return remainingArgs;
    }

    /**
     * Return the element at the given index among the elements of
     * <b>commandLineArgs</b> positioned after the <tt>--</tt> option terminator.
     */
    public String getRemaining(int pRemaining) throws IllegalArgumentException {
        logger.debug("In getRemaining.");

        // With no remaining words this is -1, and every index is rejected.
        int maxIndexPossible = remainingArgs.length - 1;

        if ((pRemaining > maxIndexPossible) || (pRemaining < 0)) {
            throw new IllegalArgumentException("Invalid index number. Out of range.");
        }

        return remainingArgs[pRemaining];
    }

    /**
     * Return the value of strictness.
     */
    public boolean isStrict() {
        logger.debug("In isStrict.");

        return strict;
    }

    /**
     * Returns the options parsed so far. The passed parameters are ignored.
     *
     * @param    pConfigs        Ignored parameter
     */
    public HashMap parseOptions(String[] pConfigs, String[] pCommandLineArgs) {
        logger.debug("In parseOptions.");

        return options;
    }

    /**
     * A wrapper for parsing options that have no equal sign in their
     * passed parameter configuration
     *
     * @param                word                    The encountered option.
     * @param                possibleValue           Parameter that follows the encountered option.
     */
    private void processOption(String word, String possibleValue) throws IllegalArgumentException {
        logger.debug("In processOption.");

        String name;

        if (isLongOption(word)) {
            logger.debug("Long option encountered: " + word + ".");
            name = word.substring(2);
        } else {
            logger.debug("Short option encountered: " + word + ".");
            // "-abc" yields the single name "abc". The letters are not split into separate short
            // flags.
            name = word.substring(1);
            if (name.length() > 1) {
                // Here the warning is only logged, whatever strict is set to, unlike in the "="
                // form.
                logger.warn("Use of a single dash with long option names is " +
                    "deprecated!");
            }
        }

        // Check if the parameter is one that's in the configuration.
        String config = (String) configOptions.get(name);
        if (config == null) {
            // Unknown names are logged and skipped, even in strict mode.
            logger.warn("Encountered an unknown parameter: " + name + ".");
        } else {
            boolean nextArgIsOption = isOption(possibleValue);

            // A following option means no value was supplied, which only a flag tolerates. A flag
            // followed by a plain word does not take that word. With "--verbose out.txt", verbose
            // becomes TRUE and out.txt is later skipped as a plain word.
            if (nextArgIsOption && !config.equals("flag")) {
                throw new IllegalArgumentException("No value specified for parameter: " + name + ".");
            } else {
                addToOptions(config, name, possibleValue);
            }
        }
    }

    /**
     * Converts pValue according to the type name produced by setConfigOptions and stores it under
     * pName, replacing any earlier value for that name. Conversion failures surface as
     * IllegalArgumentException.
     */
    private void addToOptions(String pConfig, String pName, String pValue) throws IllegalArgumentException {
        logger.debug("In processOption.");

        try {
            if (pConfig.equals("byte")) {
                logger.debug("Configuration dictates this should be a byte.");
                // Byte accepts only -128 to 127. A value such as "200" fails and is reported as
                // IllegalArgumentException.
                options.put(pName, new Byte(pValue));
            } else if (pConfig.equals("double")) {
                logger.debug("Configuration dictates this should be an double.");
                options.put(pName, new Double(pValue));
            } else if (pConfig.equals("flag")) {
                logger.debug("Configuration dictates this should be a flag (boolean).");
                // The supplied value is ignored for flags.
                options.put(pName, Boolean.TRUE);
            } else if (pConfig.equals("float")) {
                logger.debug("Configuration dictates this should be a float.");
                options.put(pName, new Float(pValue));
            } else if (pConfig.equals("integer")) {
                logger.debug("Configuration dictates this should be an integer.");
                // Only integer is checked with TestString.isNumeric before conversion. The other
                // numeric types rely on the NumberFormatException catch below.
                if (TestString.isNumeric(pValue)) {
                    options.put(pName, new Integer(pValue));
                } else {
                    String errMsg = "Non integer value specified for an integer parameter.";

                    throw new IllegalArgumentException(errMsg);
                }
            } else if (pConfig.equals("long")) {
                logger.debug("Configuration dictates this should be a long.");
                options.put(pName, new Long(pValue));
            } else if (pConfig.equals("string")) {
                logger.debug("Configuration dictates this should be a string.");
                options.put(pName, pValue);
            } else {
                // configOptions is written only by setConfigOptions, so this is reached only for a
                // type name that method never produces.
                throw new IllegalArgumentException("Unknown parameter type: " + pConfig + ".");
            }
        }

        // Catch the exceptions for the objects created for the options.
        catch (NumberFormatException e) {
            String errMsg = "Argument could does not fit specification.";
            logger.error(errMsg);
            throw new IllegalArgumentException(errMsg);
        }
    }

    /**
     * Handles "--name=value" and "-n=value" given as a single word.
     */
    private void processOptionWithEquals(String word) throws IllegalArgumentException {
        logger.info("In processOptionWithEquals.");

        // Split into the dashed name and its value. The limit -1 keeps an empty value, so
        // "--name=" gives the value "".
        String[] splitWord = word.split("=", -1);
        // Only the text between the first and second "=" is used: "--name=a=b" gives the value
        // "a".
        String dashedName = splitWord[0];
        String value = splitWord[1];
        String name;

        // Strip the leading dashes from the option name.
        if (isLongOption(dashedName)) {
            logger.debug("Long option encountered: " + dashedName + ".");
            name = dashedName.substring(2);
        } else {
            logger.debug("Short option encountered: " + dashedName + ".");
            name = dashedName.substring(1);
            if (name.length() > 1) {
                String msg = "Use of a single dash with long option names is " +
                    "deprecated!";
                // Strict mode matters only on this path; processOption always just warns.
                if (strict) {
                    throw new IllegalArgumentException(msg);
                } else {
                    logger.warn(msg);
                }
            }
        }

        String config = (String) configOptions.get(name);
        // If the parameter name is defined in the configuration hash then
        // process it
        if (config != null) {
            // For a flag the text after "=" is ignored, so "--verbose=no" still stores TRUE.
            addToOptions(config, name, value);
        }
        // It's not a configured parameter so print a warning.
        else {
            logger.warn("Encountered an unknown parameter: " + name + ".");
        }
    }

    /**
     * Sets the configuration for parsing the options.
     */
    public void setConfig(String config) {
        logger.debug("In setConfig.");

        // Duplicates are kept. When the list is converted, a later entry for the same name
        // overrides the earlier type.
        configList.add(config);
    }

    /**
     * This will build a hash to tell us the user's intended configuration. This
     * will also convert the method to a form compatible with Java, where the
     * parameter definitions are string.
     */
    private void setConfigOptions(String[] pFinalConfig) {
        // Maps each entry to a type name keyed by option name. An entry ending in "=" plus one
        // letter gives a type: "count=i" maps count to integer and "name=s" maps name to string.
        // Any other entry, such as "verbose", becomes a flag under its full text.
        logger.debug("In setConfigOptions.");

        // Process each configuration parameter entry.
        for (int i = 0; i < pFinalConfig.length; i++) {
            String config = pFinalConfig[i];
            // Entries shorter than two characters cannot carry a type suffix.
            char assignment = config.length() > 1 ? config.charAt(config.length() - 2) : 0;

            // The "=" must be second to last, so the type is always a single letter. "count=int"
            // has no "=" in that position and becomes a flag named "count=int".
            if (assignment == '=') {
                String param = config.substring(0, config.length() - 2);
                char type = config.charAt(config.length() - 1);
                if (type == 'b') {
                    configOptions.put(param, "byte");
                } else if (type == 'd') {
                    configOptions.put(param, "double");
                } else if (type == 'f') {
                    configOptions.put(param, "float");
                } else if (type == 'i') {
                    configOptions.put(param, "integer");
                } else if (type == 'l') {
                    configOptions.put(param, "long");
                } else if (type == 's') {
                    configOptions.put(param, "string");
                } else {
                    if (logger.isEnabledFor(Level.WARN)) {
                        logger.warn("Unsupported parameter configuration \"" + type +
                            "\" found for " + param + ".\n" +
                            "Setting it to a boolean flag parameter.");
                    }

                    // Unknown letters fall back to a flag, so "mode=x" makes mode a flag.
                    configOptions.put(param, "flag");
                }
            } else {
                // Entries of a single character also land here.
                configOptions.put(pFinalConfig[i], "flag");
            }
        }
    }

    /**
     * Sets whether this program is running in strict mode or not.
     */
    public void setStrict(boolean pStrict) {
        logger.debug("In setStrict.");

        strict = pStrict;
    }

    /**
     * Returns the largest beginning substring of <b>commandLineArgs</b>
     * that precedes the first element equal to the <tt>--</tt> option
     * terminator.
     */
    private String[] truncateTerminatedArgs(String[] pCommandLineArgs) {
        // Only the first "--" splits the line. ["-a","1","--","x","--"] gives ["-a","1"] to parse
        // and ["x","--"] as remainingArgs.
        logger.debug("In trucateTerminatedArgs.");

        ArrayList truncated = new ArrayList();
        ArrayList leftOver = new ArrayList();

        if (pCommandLineArgs.length > 0) {
            logger.debug("Command line contains " + pCommandLineArgs.length +
                " arguments.");

            int n = 0;

            while (n < pCommandLineArgs.length) {
                // Check for a terminator.
                if (pCommandLineArgs[n].equals(OPTION_TERMINATOR)) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Encountered command line terminator " +
                            OPTION_TERMINATOR + " .");
                    }

                    // Miniloop that loops through the leftover arguments
                    // where n is cached in the previous iteration.
                    for (int p = n + 1; p < pCommandLineArgs.length; p++) {
                        leftOver.add(pCommandLineArgs[p]);
                    }

                    break;
                }

                truncated.add(pCommandLineArgs[n]);

                // Increment loop.
                n++;
            }

            remainingArgs = (String[]) leftOver.toArray(new String[leftOver.size()]);
        } else {
            logger.info("Command line empty.");
            // An empty command line still leaves remainingArgs non-null and empty.
            remainingArgs = new String[0];
        }

        return (String[]) truncated.toArray(new String[truncated.size()]);
    }
}
