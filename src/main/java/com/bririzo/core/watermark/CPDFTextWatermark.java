/*
 * Text watermark whose private constructor fixes its type to WATERMARK_TYPE_TEXT.
 */
package com.bririzo.core.watermark;

public class CPDFTextWatermark extends CPDFWatermark
{
    private CPDFTextWatermark(long ptr)
    {
        super(CPDFWatermark.Type.WATERMARK_TYPE_TEXT, ptr);
    }
}
