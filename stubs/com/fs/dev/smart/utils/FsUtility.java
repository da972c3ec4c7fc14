// Stands in for the framework class com.fs.dev.smart.utils.FsUtility.
package com.fs.dev.smart.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Comparisons that meet nulls: eq is true when both sides are null, and an order test with a null
 * side is false. Dates compare by calendar day.
 */
public class FsUtility {
    public static java.sql.Date strToDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return new java.sql.Date(new SimpleDateFormat(pattern).parse(text).getTime());
        } catch (ParseException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    public static int compareDate(java.util.Date date1, java.util.Date date2) {
        return new java.sql.Date(date1.getTime()).toLocalDate().compareTo(new java.sql.Date(date2.getTime()).toLocalDate());
    }

    private static <T extends Comparable<? super T>> int compare(T value1, T value2) {
        if (value1 instanceof java.util.Date) {
            return compareDate((java.util.Date) value1, (java.util.Date) value2);
        }
        return value1.compareTo(value2);
    }

    public <T extends Comparable<? super T>> boolean eq(T value1, T value2) {
        return value1 == null ? value2 == null : value2 != null && compare(value1, value2) == 0;
    }

    public boolean eq(java.math.BigDecimal value1, int value2) {
        return eq(value1, java.math.BigDecimal.valueOf(value2));
    }

    public <T extends Comparable<? super T>> boolean gt(T value1, T value2) {
        return value1 != null && value2 != null && compare(value1, value2) > 0;
    }

    public <T extends Comparable<? super T>> boolean lt(T value1, T value2) {
        return value1 != null && value2 != null && compare(value1, value2) < 0;
    }

    public <T extends Comparable<? super T>> boolean ge(T value1, T value2) {
        return value1 != null && value2 != null && compare(value1, value2) >= 0;
    }

    public <T extends Comparable<? super T>> boolean le(T value1, T value2) {
        return value1 != null && value2 != null && compare(value1, value2) <= 0;
    }
}
