package org.obbetec.antware.shared.util;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class StringUtils {

    private static Logger logger = new Logger("org.obbetec.antware.shared.util.StringUtils");

    /**
     * Converts an array of objects into a string
     */
    public static String toString(Object[] objects) {
        // Every element is quoted and followed by ", ", the last one included: {"a","b"} gives
        // "{'a', 'b', }". An empty array gives "{}".
        StringBuffer sbuf = new StringBuffer("{");
        for(int i = 0; i <objects.length; i++) {
            sbuf.append("'").append(objects[i]).append("', ");
        }
        sbuf.append("}");
        return sbuf.toString();
    }

    /**
     * The separator goes only between elements: {"a","b"} with "-" gives "a-b". An empty array
     * gives "".
     */
    public static String toString(Object[] objects, String p_joinStr) {
      StringBuffer sbuf = new StringBuffer();
       if(objects.length > 0) {
         sbuf.append(objects[0]);
         for(int i = 1; i <objects.length; i++) {
               sbuf.append(p_joinStr).append(objects[i]);
           }
       }
       return sbuf.toString();
    }


    /**
     * Removes a sub-string from given source string.
     */
    public static String removeString(String srcStr, String val){
        int index = -1;
        StringBuffer sBuffer;

        sBuffer = new StringBuffer(srcStr);

        // The search repeats on the shortened string, so text that forms a new match after a
        // removal is removed too. Removing "ab" from "aabb" goes "aabb" -> "ab" -> "".
        while((index = srcStr.indexOf(val))!= -1){
            sBuffer.delete(index, index+val.length());
            srcStr = sBuffer.toString();
        }

        return srcStr;
    }

    public static String joinList(List list, String joinStr) {
        StringBuffer sbuf = new StringBuffer();
        boolean first = true;
        Iterator iter = list.iterator();
        while(iter.hasNext()) {
            Object element = iter.next();
            if(!first) {
                sbuf.append(joinStr);
            }
            sbuf.append(element);
            first = false;
        }
        return sbuf.toString();
    }

    /**
     * Calls the named no-argument method on each element. getDeclaredMethod finds only methods
     * declared on the element's own class, not inherited ones. If the lookup or the call fails,
     * the exception goes to ExceptionHandler and nothing is appended for that element. Its
     * separator has already been appended by then.
     */
    public static String joinList(List list, String methodName, String joinStr) {
        StringBuffer sbuf = new StringBuffer();
        boolean first = true;
        Iterator iter = list.iterator();
        while(iter.hasNext()) {
            Object element = iter.next();
            if(!first) {
                sbuf.append(joinStr);
            }
            try {
                Method method = element.getClass().getDeclaredMethod(methodName);
                sbuf.append(method.invoke(element));
            } catch(Exception e) {
                ExceptionHandler.handleException(e);
            }
            first = false;
        }
        return sbuf.toString();
    }

    /**
     * Returns true if the string is either <i>null</i> or has length 0.
     */
    public static boolean isBlank(String value) {
        boolean blank = true;
        if(value != null && value.length() > 0) {
            blank = false;
        }
        return blank;
    }

    /**
     * StringTokenizer treats every character of delim as a separator and skips empty tokens:
     * "a,,b" with "," gives [a, b].
     */
    public static Vector convertStringToVector(String srcStr, String delim) {
        Vector strVec = new Vector();
        StringTokenizer tokenizer = new StringTokenizer(srcStr, delim);

        while (tokenizer.hasMoreElements()) {
            strVec.add(tokenizer.nextToken());
        }

        return strVec;
    }

    public static String[] convertStringToArray(String srcStr, String delim) {
        String[] strArr = null;
        StringTokenizer tokenizer = new StringTokenizer(srcStr, delim);

        // countTokens is read before any token is taken, so the array fits the tokens exactly.
        strArr = new String[tokenizer.countTokens()];
        for (int i = 0; i < strArr.length; i++) {
            strArr[i] = tokenizer.nextToken();
        }

        return strArr;
    }

    /**
     * Builds a string joining array members with the "," delimeter.
     * @param objects the objects to join
     * @return the string with the concatenated objects
     */
    public static String buildArrayString(Object[] objects){
        return buildArrayString(objects, ",");
    }

    /**
     * Builds a string joining array members with the joinStr delimeter.
     * @param objects the objects to join
     * @param joinStr the delimiter to use
     * @return the string with the concatenated objects
     */
   public static String buildArrayString(Object[] objects, String joinStr){
    StringBuffer sbuf = new StringBuffer();
       if(objects.length > 0) {
         sbuf.append(objects[0]);
         for(int i = 1; i <objects.length; i++) {
               sbuf.append(joinStr).append(objects[i]);
           }
       }
       return sbuf.toString();
    }

    /** Returns string of format "##Xy" where
     * pNumber = ## and Xy depends on pNumber.
     * If tens digit is 1, "th" appended to string else
     * if units digit is 1, "st" appended, else
     * if 2, "nd" appeded, else if 3, "rd" appended, else
     * "th" appended.
     */
  public static String ordinal(int pNumber){
    // The last two digits pick the suffix: 21 gives "21st", 2 gives "2nd", 4 gives "4th", -3
    // gives "-3rd", and 11 to 13 (111, 112, ...) take "th".
    if (logger.isDebugEnabled())
        logger.debug("Returning ordinal for number: " + pNumber);

    StringBuffer numBuf = new StringBuffer();
    numBuf.append(pNumber);

    if (logger.isDebugEnabled())
      logger.debug(" numBuf" + numBuf);

    // The text of an int always ends in a digit, negative numbers included, so this character is
    // always '0' to '9'.
    char unit = numBuf.charAt(numBuf.length() - 1);
    char tens = (numBuf.length() > 1) ? numBuf.charAt(numBuf.length() - 2) : '0';

    if (tens == '1')
      numBuf.append("th");
    else if (unit == '1')
      numBuf.append("st");
    else if (unit == '2')
      numBuf.append("nd");
    else if (unit == '3')
      numBuf.append("rd");
    else
      numBuf.append("th");

    if (logger.isDebugEnabled())
      logger.debug("Ordinal: " + numBuf);

    return numBuf.toString();
    }

}
