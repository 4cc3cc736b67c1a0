/*
 * Parses the leading options into a map the caller supplies and hands back the remaining words,
 * with no list of known names or types.
 */
package org.obbetec.antware.shared.util;

import java.util.Map;

import org.obbetec.antware.shared.exceptions.InvalidArgumentException;

/**
 * Splits a command line, without any configuration, into options and the remaining words.
 */
public class ExtractArguments {

    /**
     * Puts "--name=value", "-n=value", "--name value" and "-n value" into pOptions as name to
     * value, and returns the words after "--" or from the first word that is not an option.
     */
    public static String[] getOptions(String[] pArgs, Map pOptions) throws InvalidArgumentException {
        int i = 0;
        // Parsing stops at the first word without a leading dash; for {"-a","1","x","-b"} the map
        // gets a=1 and {"x","-b"} is returned.
        while (i < pArgs.length && pArgs[i].startsWith("-")) {
            String word = pArgs[i++];
            if (word.equals("--")) {
                break;
            }
            String name = word.substring(word.startsWith("--") ? 2 : 1);
            int eqIndex = name.indexOf('=');
            if (eqIndex != -1) {
                pOptions.put(name.substring(0, eqIndex), name.substring(eqIndex + 1));
            } else if (i < pArgs.length && !pArgs[i].startsWith("-")) {
                pOptions.put(name, pArgs[i++]);
            } else {
                throw new InvalidArgumentException("No value specified for option: " + name);
            }
        }
        String[] remaining = new String[pArgs.length - i];
        System.arraycopy(pArgs, i, remaining, 0, remaining.length);
        return remaining;
    }
}
