package org.obbetec.antware.shared.util;

/**
 * Static character tests on strings. Passing a null string throws NullPointerException.
 */
public class TestString {
    
    private static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(TestString.class);
    //This class is a small utility class that checks if a string contains alphanumeric or numeric
    
    public TestString() {
    }

    //target= the string being tested, 
    //character= the character(s) to test the string, 
    //the function returns true of the string contains the caracter false otherwise
    public static boolean contains(String target, char character) {
        boolean result= false;
        if (target.indexOf(character)!=-1) {
            result= true;
        }
        return result;
    }
    
    
    
    // returns true if the string contains any of the characters in charList
    public static boolean contains(String target, char[] charList) {
        // Scanning continues after a match. An empty charList gives false.
        boolean result= false;
        for (int n=0; n<charList.length; n++) {
            if (contains(target, charList[n])) {
                result= true;
            }
        }
        return result;
    }
    
    /**
     * Counts exact, case-sensitive matches of spec.
     */
    public static int count(String pCheck, char spec) {
        int sum = 0;
        for (int n=0; n<pCheck.length(); n++) {
            if (pCheck.charAt(n) == spec) {
                sum++;
            }
        }
        return sum;
    }    
    
    //tests to make sure it is an alpha string, can be both uppercase and lowercase
    public static boolean isAlpha(String pCheck) {
        logger.info("In isAlpha.");

        // An empty string counts as not alphabetic. The same rule holds in isAlphaLower,
        // isAlphaUpper and isNumeric.
        if (pCheck.length() == 0) {
            logger.debug("Empty string passed in.");
            return false;
        }
        for (int n = 0; n < pCheck.length(); n++) {
            // Character.isLetter accepts letters beyond ASCII, such as 'é'.
            if (!Character.isLetter(pCheck.charAt(n))) {
                return false;
            }
        }
        
        
        
        return true;
    }
    
    //test to see if the char is a lwoercase alpha character
    public static boolean isAlphaLower(char pCheck) {
        logger.info("In isAlphaLower.");

        // Characters that are not letters, such as digits and punctuation, count as neither lower
        // nor upper case.
        if (Character.isLetter(pCheck) && Character.isLowerCase(pCheck)) {
            return true;
        } else {
            return false;
        }
    }
    
    //tetst whether a string is fully alphalower or not
    public static boolean isAlphaLower(String pCheck) {
        logger.info("In isAlphaLower.");

        if (pCheck.length() == 0) {
            logger.debug("Empty string passed in.");
            return false;
        }

        for (int n = 0; n < pCheck.length(); n++) {
            if (!isAlphaLower(pCheck.charAt(n))) {
                return false;
            }
        }
        return true;
    }
    //test to see whether or not the char is upper case
    public static boolean isAlphaUpper(char pCheck) {
        logger.info("In isAlphaUpper.");

        if (Character.isLetter(pCheck) && Character.isUpperCase(pCheck)) {
            return true;
        } else {
            return false;
        }
    }
    
    //tests whether or not the string consists only of upper case letters
    public static boolean isAlphaUpper(String pCheck) {
        logger.info("In isAlphaUpper.");

        if (pCheck.length() == 0) {
            logger.debug("Empty string passed in.");
            return false;
        }
        for (int n = 0; n < pCheck.length(); n++) {
            if (!isAlphaUpper(pCheck.charAt(n))) {
                return false;
            }
        }
        return true;
    }
    
    // tests to see whether or not the given string consists only of digits
    public static boolean isNumeric(String check) {
        logger.info("In isNumeric.");

        if (check.length() == 0) {
            logger.debug("Empty string passed in.");
            return false;
        }
        for (int n = 0; n < check.length(); n++) {
            // Only digit characters pass, so "-1" and "1.5" both give false. Character.isDigit
            // also accepts digits from other scripts.
            if (!Character.isDigit(check.charAt(n))) {
                logger.debug("Found non-numeric character: " + check.charAt(n) + ".");
                return false;
            }
        }
        return true;
    }
    
}
