/*
 * Image watermark whose private constructor fixes its type to WATERMARK_TYPE_IMG.
 */
package com.bririzo.core.watermark;

public class CPDFImageWatermark extends CPDFWatermark
{
    private CPDFImageWatermark(long ptr)
    {
        super(CPDFWatermark.Type.WATERMARK_TYPE_IMG, ptr);
    }
}
