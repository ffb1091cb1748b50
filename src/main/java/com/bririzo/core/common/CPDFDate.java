package com.bririzo.core.common;

/**
 * A date and time as annotations store it, converted to and from the PDF date string
 * {@code D:YYYYMMDDHHmmSS}.
 */
public class CPDFDate {
    private final int year;
    private final int month;
    private final int day;
    private final int hour;
    private final int minute;
    private final int second;

    public CPDFDate(int year, int month, int day, int hour, int minute, int second) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }

    /**
     * Each field is within its calendar range; the day is not checked against the month's length.
     */
    public boolean isValid() {
        return year >= 0 && year <= 9999 && month >= 1 && month <= 12 && day >= 1 && day <= 31
                && hour >= 0 && hour <= 23 && minute >= 0 && minute <= 59 && second >= 0 && second <= 59;
    }

    /**
     * For example, 2024-03-05 07:08:09 gives "D:20240305070809".
     */
    public static String toStandardDate(CPDFDate date) {
        return String.format("D:%04d%02d%02d%02d%02d%02d", date.year, date.month, date.day,
                date.hour, date.minute, date.second);
    }

    /**
     * Reads a PDF date string. The "D:" prefix and every part after the year are optional, as in
     * PDF, and a time zone after the seconds is ignored. Returns null for null, empty or
     * unparsable input.
     */
    public static CPDFDate standardDateStr2Date(String dateStr) {
        if (dateStr == null) {
            return null;
        }
        String s = dateStr.startsWith("D:") ? dateStr.substring(2) : dateStr;
        int digits = 0;
        while (digits < s.length() && digits < 14 && Character.isDigit(s.charAt(digits))) {
            digits++;
        }
        String zone = s.substring(digits);
        if (digits < 4 || digits % 2 != 0 || !(zone.isEmpty() || "Z+-".indexOf(zone.charAt(0)) >= 0)) {
            return null;
        }
        int[] parts = {0, 1, 1, 0, 0, 0};
        parts[0] = Integer.parseInt(s.substring(0, 4));
        for (int i = 1; 4 + 2 * i <= digits; i++) {
            parts[i] = Integer.parseInt(s.substring(2 + 2 * i, 4 + 2 * i));
        }
        CPDFDate date = new CPDFDate(parts[0], parts[1], parts[2], parts[3], parts[4], parts[5]);
        return date.isValid() ? date : null;
    }
}
