/*
 * Checks that CPDFDate formats dates as PDF date strings, parses them back with the later fields
 * optional, and returns null for missing, empty, malformed or out-of-range input.
 */
package com.bririzo.core.common;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CPDFDateTest {

    @Test
    void roundTripsThroughThePdfDateString() {
        CPDFDate date = new CPDFDate(2024, 3, 5, 7, 8, 9);
        assertEquals("D:20240305070809", CPDFDate.toStandardDate(date));
        // The +08'00' zone suffix is accepted, and the fields come back exactly as written, so
        // parsing does not shift the time by the offset.
        CPDFDate back = CPDFDate.standardDateStr2Date("D:20240305070809+08'00'");
        assertEquals(List.of(2024, 3, 5, 7, 8, 9), List.of(back.getYear(), back.getMonth(), back.getDay(),
                back.getHour(), back.getMinute(), back.getSecond()));
    }

    @Test
    void partsAfterTheYearAreOptional() {
        // Only the year is required: here month and day fall back to 1 and the hour to 0.
        CPDFDate date = CPDFDate.standardDateStr2Date("D:2023");
        assertEquals(List.of(2023, 1, 1, 0), List.of(date.getYear(), date.getMonth(), date.getDay(), date.getHour()));
    }

    @Test
    void invalidInputGivesNull() {
        assertNull(CPDFDate.standardDateStr2Date(null));
        assertNull(CPDFDate.standardDateStr2Date(""));
        // Month 13 is out of range, so the whole string gives null rather than a clamped date.
        assertNull(CPDFDate.standardDateStr2Date("D:20241305"));
        assertNull(CPDFDate.standardDateStr2Date("yesterday"));
        assertFalse(new CPDFDate(2024, 2, 30, 25, 0, 0).isValid());
    }
}
