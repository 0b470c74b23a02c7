/*
 * Value helpers: emptiness checks and a converter that maps a value onto a target type. cast first
 * turns the value into trimmed text or a BigDecimal. toNumber then narrows the BigDecimal, and
 * toTime turns dates, numbers and text into epoch milliseconds.
 */
package com.github.valnorex.springx.utils;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

/**
 * 对象工具类
 */
public class ObjectUtils {

    /**
     * The longest pattern comes first. SimpleDateFormat.parse stops after what it can read, so
     * trying yyyy-MM-dd first would accept full date-time text and drop the time.
     */
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    public static boolean equalsAny(Object object, Object... candidates) {
        for (Object candidate : candidates) {
            // Objects.equals lets a null object match a null candidate; with no candidates the
            // result is false.
            if (Objects.equals(object, candidate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * null、空字符串、空数组、空集合和空Map均为空
     */
    public static boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        }
        if (object instanceof CharSequence) {
            // Only length zero counts, so whitespace text is not empty; types not listed below are
            // never empty.
            return ((CharSequence) object).length() == 0;
        }
        if (object.getClass().isArray()) {
            return Array.getLength(object) == 0;
        }
        if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        }
        if (object instanceof Map) {
            return ((Map<?, ?>) object).isEmpty();
        }
        return false;
    }

    public static <T> T cast(Object value, Class<T> type, T defaultValue) {
        // The default replaces only a null result, which comes from a null value.
        T result = cast(value, type);
        return result == null ? defaultValue : result;
    }

    /**
     * 将值转换为指定类型：数字、布尔、字符、字符串、枚举和日期之间互相转换，无法转换时抛出异常
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> T cast(Object value, Class<T> type) {
        if (value == null) {
            return null;
        }
        // Wrapping lets an int.class target return an Integer value as is.
        Class<?> target = ClassUtils.wrap(type);
        if (target.isInstance(value)) {
            return (T) value;
        }
        if (target == String.class) {
            return (T) String.valueOf(value);
        }
        String text = String.valueOf(value).trim();
        if (target.isEnum()) {
            if (value instanceof Number) {
                // A number is used as the ordinal, so 1 gives the second constant; text must equal
                // a constant name exactly.
                return (T) target.getEnumConstants()[((Number) value).intValue()];
            }
            return (T) Enum.valueOf((Class<Enum>) target, text);
        }
        if (target == Boolean.class) {
            if (value instanceof Number) {
                // intValue truncates, so 0.5 is false. Text other than "true" in any case or "1"
                // gives false, not an error.
                return (T) Boolean.valueOf(((Number) value).intValue() != 0);
            }
            return (T) Boolean.valueOf("true".equalsIgnoreCase(text) || "1".equals(text));
        }
        if (target == Character.class) {
            // Takes the first character of the trimmed text; empty text throws
            // StringIndexOutOfBoundsException.
            return (T) Character.valueOf(text.charAt(0));
        }
        if (Number.class.isAssignableFrom(target)) {
            BigDecimal number;
            if (value instanceof Boolean) {
                number = (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
            } else if (value instanceof Date) {
                number = BigDecimal.valueOf(((Date) value).getTime());
            } else {
                // Text goes through BigDecimal, so "12.7" cast to Integer gives 12, and
                // non-numeric text throws NumberFormatException.
                number = new BigDecimal(text);
            }
            return (T) toNumber(number, target);
        }
        if (Date.class.isAssignableFrom(target)) {
            long time = toTime(value, text);
            if (target == java.sql.Timestamp.class) {
                return (T) new java.sql.Timestamp(time);
            }
            if (target == java.sql.Date.class) {
                return (T) new java.sql.Date(time);
            }
            // Date subclasses other than the two SQL types come back as a plain Date.
            return (T) new Date(time);
        }
        // The value is not an instance at this point, so Class.cast throws ClassCastException.
        return type.cast(value);
    }

    private static Object toNumber(BigDecimal number, Class<?> target) {
        if (target == Integer.class) {
            return number.intValue();
        }
        if (target == Long.class) {
            return number.longValue();
        }
        if (target == Double.class) {
            return number.doubleValue();
        }
        if (target == Float.class) {
            return number.floatValue();
        }
        if (target == Short.class) {
            return number.shortValue();
        }
        if (target == Byte.class) {
            return number.byteValue();
        }
        if (target == BigInteger.class) {
            return number.toBigInteger();
        }
        // Number targets not listed, such as BigDecimal, get the BigDecimal itself.
        return number;
    }

    private static long toTime(Object value, String text) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof LocalDateTime) {
            // LocalDateTime and LocalDate are read in the system default zone, and a LocalDate is
            // taken at the start of its day.
            return ((LocalDateTime) value).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }
        if (value instanceof LocalDate) {
            return ((LocalDate) value).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }
        // Text made only of digits is taken as epoch milliseconds.
        if (text.matches("-?\\d+")) {
            return Long.parseLong(text);
        }
        for (String pattern : DATE_PATTERNS) {
            try {
                // Replacing 'T' with a space lets ISO text with a T separator match the patterns.
                return new SimpleDateFormat(pattern).parse(text.replace('T', ' ')).getTime();
            } catch (ParseException e) {
                // 尝试下一个格式
            }
        }
        throw new IllegalArgumentException("can not cast " + text + " to date");
    }
}
