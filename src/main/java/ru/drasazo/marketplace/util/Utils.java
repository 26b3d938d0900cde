/*
 * True only for non-null text that has a non-space character, so null, "" and "  " all give false.
 */
package ru.drasazo.marketplace.util;

public class Utils {

    public static boolean isNotBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
