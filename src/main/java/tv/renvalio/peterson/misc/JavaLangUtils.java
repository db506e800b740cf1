/*
 * Joins arrays into strings; the int version converts each item and then reuses the String
 * version.
 */
package tv.renvalio.peterson.misc;

public final class JavaLangUtils {
    /**
     * The items joined by the separator; null for a null array.
     */
    public static String implode(String[] items, String separator) {
        if (items == null) return null;
        // The separator goes only between items: a, b, c with "," gives "a,b,c". An empty array
        // gives an empty string, and a null item is appended as "null".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) sb.append(separator);
            sb.append(items[i]);
        }
        return sb.toString();
    }

    /**
     * Example: 1, 2 with "-" gives "1-2".
     */
    public static String implode(int[] items, String separator) {
        if (items == null) return null;
        String[] strings = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            strings[i] = String.valueOf(items[i]);
        }
        return implode(strings, separator);
    }

    private JavaLangUtils() {
    }
}
