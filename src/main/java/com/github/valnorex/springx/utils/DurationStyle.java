/*
 * Parses duration text, trying a number with an optional unit first and ISO-8601 text otherwise.
 */
package com.github.valnorex.springx.utils;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 时长文本解析：简单格式如 500ms、3s、2m、1h、1d，不带单位为毫秒；也支持 ISO-8601 格式如 PT3S
 */
public class DurationStyle {

    /**
     * The pattern is an optional sign, then digits, then zero to two letters. "PT3S" fails it
     * because it starts with letters, so it goes to Duration.parse.
     */
    private static final Pattern SIMPLE = Pattern.compile("^([+-]?\\d+)([a-zA-Z]{0,2})$");

    public static Duration detectAndParse(String value) {
        String text = value.trim();
        Matcher matcher = SIMPLE.matcher(text);
        if (!matcher.matches()) {
            return Duration.parse(text);
        }
        long amount = Long.parseLong(matcher.group(1));
        // The unit is lowercased, so "3S" is three seconds, and "m" means minutes. A unit not
        // listed, such as "5x", matches the pattern but throws here.
        switch (matcher.group(2).toLowerCase()) {
            case "":
            case "ms":
                return Duration.ofMillis(amount);
            case "ns":
                return Duration.ofNanos(amount);
            case "us":
                return Duration.of(amount, ChronoUnit.MICROS);
            case "s":
                return Duration.ofSeconds(amount);
            case "m":
                return Duration.ofMinutes(amount);
            case "h":
                return Duration.ofHours(amount);
            case "d":
                return Duration.ofDays(amount);
            default:
                throw new IllegalArgumentException("'" + value + "' is not a valid duration");
        }
    }
}
