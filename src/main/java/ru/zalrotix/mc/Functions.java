/*
 * Splits text by a regular-expression delimiter and returns one field or a run of fields, numbered
 * from 1, with an empty string when the numbers fall outside the split.
 */
package ru.zalrotix.mc;

public class Functions {
    public static String piece(String text, String delimiter, int numField) {
        String[] array = text.split(delimiter);
        if ((numField < 1) || (numField > array.length)) {
            return "";
        }
        return array[numField - 1];
    }

    public static String piece(String text, String delimiter, int numFieldStart, int numFieldEnd) {
        // Backslashes are removed to get the literal joiner: with "\\|", text "a|b|c" and fields 2
        // to 5 the result is "b|c", because the end is capped by the array.
        String dl = delimiter.replaceAll("[\\\\]", "");
        String[] array = text.split(delimiter);
        String result = "";
        if ((numFieldStart < 1) || (numFieldStart > array.length)) {
            return "";
        }
        if ((numFieldEnd < 1) || (numFieldEnd < numFieldStart)) {
            return "";
        }
        for (int i=0; i<=array.length-1; i++) {
            if ((i+1 >= numFieldStart) && (i+1 <= numFieldEnd)) {
                result = result.concat(array[i] + dl);
            }
            if (i+1 > numFieldEnd) {
                break;
            }
        }
        return result.substring(0, result.length() - dl.length());
    }

}
