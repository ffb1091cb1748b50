/*
 * Names one character by four indices (section, line, run, char) and compares, hashes and copies
 * by value across all four.
 */
package com.bririzo.core.edit;

import java.util.Objects;

public class CPDFEditCharPlace {

    public int section_index;

    public int line_index;

    public int run_index;

    public int char_index;

    public CPDFEditCharPlace(int section_index, int line_index, int run_index, int char_index) {
        this.section_index = section_index;
        this.line_index = line_index;
        this.run_index = run_index;
        this.char_index = char_index;
    }

    @Override
    public CPDFEditCharPlace clone() {
        // Returns a new object with the same four ints, so changing the copy's public fields
        // leaves this one unchanged.
        return new CPDFEditCharPlace(section_index, line_index, run_index, char_index);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CPDFEditCharPlace that = (CPDFEditCharPlace) o;
        // All four must match; places (0,1,2,3) and (0,1,2,4) differ only in char_index and are
        // not equal.
        return section_index == that.section_index &&
                line_index == that.line_index &&
                run_index == that.run_index &&
                char_index == that.char_index;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal places give equal hashes.
        return Objects.hash(section_index, line_index, run_index, char_index);
    }

    @Override
    public String toString() {
        return "CPDFEditCharPlace{" +
                "section_index=" + section_index +
                ", line_index=" + line_index +
                ", run_index=" + run_index +
                ", char_index=" + char_index +
                '}';
    }
}
