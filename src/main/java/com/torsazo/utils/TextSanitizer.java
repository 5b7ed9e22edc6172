/*
 * Replaces every character outside printable ASCII, and every comma, with the replacement, then
 * trims the result. For example, sanitize("Acme,X1", "*") gives "Acme*X1".
 */
package com.torsazo.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TextSanitizer {
    public static String sanitize(String text, String replacement) {
        Pattern pattern = Pattern.compile("[^\\x20-\\x2b\\x2d-\\x7e]");
        Matcher m = pattern.matcher(text);
        String result = m.replaceAll(replacement);
        return result.trim(); // 将转换后的结果去除前后空格
    }
}
