/*
 * Joins string parts with no separator, or wraps a text in a StringBuilder so more can be
 * appended.
 */
package app.common.text.util;

public class StringFormatHelper {

    public static String format(String... parts) {
        return String.join("", parts);
    }

    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }
}
