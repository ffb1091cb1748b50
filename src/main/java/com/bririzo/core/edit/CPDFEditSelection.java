/*
 * Pairs a rectangle with a begin and end character place to describe one selected span of edit
 * text.
 */
package com.bririzo.core.edit;

import com.bririzo.core.android.graphics.RectF;

public class CPDFEditSelection {
	private RectF rectF;
	private CPDFEditCharPlace begin;
	private CPDFEditCharPlace end;
	
	public CPDFEditSelection(float left,float top,float right,float bottom,
			int section_index_begin,int line_index_begin,int run_index_begin,int char_index_begin,
			int section_index_end,int line_index_end,int run_index_end,int char_index_end) {
		rectF=new RectF(left, top, right, bottom);
		
		begin=new CPDFEditCharPlace(section_index_begin, line_index_begin, run_index_begin, char_index_begin);
		end=new CPDFEditCharPlace(section_index_end, line_index_end, run_index_end, char_index_end);
	}
	/**
	 * Copies the given rectangle; begin and end stay null until setBeginPlace and setEndPlace are
	 * called.
	 */
	public CPDFEditSelection(RectF rectF) {
		this.rectF=new RectF(rectF);
	}
	/**
	 * Returns the held rectangle itself, so changes made by the caller alter this selection.
	 */
	public RectF getRectF() {
		return rectF;
	}
	public CPDFEditCharPlace getBeginPlace() {
		return begin;
	}
	public CPDFEditCharPlace getEndPlace() {
		return end;
	}
	public void setBeginPlace(CPDFEditCharPlace begin) {
		this.begin=begin;
	}
	public void setEndPlace(CPDFEditCharPlace end) {
		this.end=end;
	}
}
