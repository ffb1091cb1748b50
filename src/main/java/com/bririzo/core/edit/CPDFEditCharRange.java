/*
 * Holds a begin and an end character place built from eight ints, the first four for begin and the
 * last four for end.
 */
package com.bririzo.core.edit;

public class CPDFEditCharRange {

    private CPDFEditCharPlace begin;
    private CPDFEditCharPlace end;

    public CPDFEditCharRange(int section_index_begin, int line_index_begin, int run_index_begin, int char_index_begin,
                      int section_index_end, int line_index_end, int run_index_end, int char_index_end) {
        begin = new CPDFEditCharPlace(section_index_begin, line_index_begin, run_index_begin, char_index_begin);
        // No order between begin and end is checked here.
        end = new CPDFEditCharPlace(section_index_end, line_index_end, run_index_end, char_index_end);
    }

    public CPDFEditCharPlace getBegin() {
        return begin;
    }

    public CPDFEditCharPlace getEnd() {
        return end;
    }
}
