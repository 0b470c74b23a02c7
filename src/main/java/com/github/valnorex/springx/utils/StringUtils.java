/*
 * Null-tolerant string checks and two case conversions used for naming.
 */
package com.github.valnorex.springx.utils;

/**
 * 字符串工具类
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isBlank(CharSequence cs) {
        // Unlike isEmpty, this trims first, so " " is blank but not empty; trim removes characters
        // up to U+0020.
        return cs == null || cs.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(CharSequence cs) {
        return !isBlank(cs);
    }

    public static String defaultIfBlank(String str, String defaultStr) {
        return isBlank(str) ? defaultStr : str;
    }

    public static boolean equalsAny(CharSequence cs, CharSequence... searchStrings) {
        for (CharSequence searchString : searchStrings) {
            // Compares string forms, so a StringBuilder holding "ab" equals "ab". A null input
            // matches only a null candidate.
            if (cs == null ? searchString == null : searchString != null && cs.toString().equals(searchString.toString())) {
                return true;
            }
        }
        return false;
    }

    public static boolean equalsAnyIgnoreCase(CharSequence cs, CharSequence... searchStrings) {
        for (CharSequence searchString : searchStrings) {
            if (cs == null ? searchString == null : searchString != null && cs.toString().equalsIgnoreCase(searchString.toString())) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsAny(CharSequence cs, CharSequence... searchStrings) {
        if (cs == null) {
            return false;
        }
        for (CharSequence searchString : searchStrings) {
            // Null candidates are skipped, and an empty candidate matches any non-null input.
            if (searchString != null && cs.toString().contains(searchString)) {
                return true;
            }
        }
        return false;
    }

    public static boolean startWithAny(CharSequence cs, CharSequence... prefixes) {
        if (cs == null) {
            return false;
        }
        for (CharSequence prefix : prefixes) {
            if (prefix != null && cs.toString().startsWith(prefix.toString())) {
                return true;
            }
        }
        return false;
    }

    public static boolean startWithAnyIgnoreCase(CharSequence cs, CharSequence... prefixes) {
        if (cs == null) {
            return false;
        }
        for (CharSequence prefix : prefixes) {
            // regionMatches with ignoreCase compares the prefix against the start of the input; a
            // prefix longer than the input gives false.
            if (prefix != null && cs.toString().regionMatches(true, 0, prefix.toString(), 0, prefix.length())) {
                return true;
            }
        }
        return false;
    }

    public static boolean endWithAnyIgnoreCase(CharSequence cs, CharSequence... suffixes) {
        if (cs == null) {
            return false;
        }
        String str = cs.toString();
        for (CharSequence suffix : suffixes) {
            // The offset is the input length minus the suffix length. When the suffix is longer,
            // the offset is negative and regionMatches returns false. An empty suffix always
            // matches.
            if (suffix != null && str.regionMatches(true, str.length() - suffix.length(), suffix.toString(), 0, suffix.length())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 首字母小写，如 UserService 转为 userService
     */
    public static String lowerFirst(String str) {
        if (isEmpty(str)) {
            return str;
        }
        // Only the first character changes, so "URL" becomes "uRL".
        return Character.toLowerCase(str.charAt(0)) + str.substring(1);
    }

    /**
     * 驼峰转下划线，如 userName 转为 user_name
     */
    public static String camelCase2underline(String camelCaseStr) {
        if (isEmpty(camelCaseStr)) {
            return camelCaseStr;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < camelCaseStr.length(); i++) {
            char c = camelCaseStr.charAt(i);
            // Each upper-case letter becomes an underscore plus its lower-case form, except at
            // index 0. So "UserName" gives user_name and "userID" gives user_i_d.
            if (Character.isUpperCase(c)) {
                if (i > 0) {
                    sb.append('_');
                }
                sb.append(Character.toLowerCase(c));
            } else {
                // Digits and other characters are copied unchanged.
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
