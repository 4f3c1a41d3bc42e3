/*
 * Null-tolerant check: true for null, empty or whitespace-only strings.
 */
package com.belroria.utils;

public class StringUtils {

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

}
