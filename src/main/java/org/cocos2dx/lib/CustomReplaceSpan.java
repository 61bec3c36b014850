/*
 * Reserves a blank box of the given width and height inside a line of text and records the x
 * position where layout placed it. The scale, the offsets and the strings are only carried for
 * readers of the getters; measuring and drawing do not use them.
 */
package org.cocos2dx.lib;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.ReplacementSpan;

public class CustomReplaceSpan extends ReplacementSpan {
    public String  name;
    public String  param;
    public String  custom;
    public int mStartX = 0;
    public int mWidth;
    public int mHeight;
    public int mOffsety = 0;
    public float mScale = 1.0f;
    public int mOffsetcx = 0;
    public int mOffsetcy = 0;
    public CustomReplaceSpan(int width, int height, int offsety, float scale, int offsetcx, int offsetcy, String name, String param, String custom) {
        super();
        mWidth = width;
        mHeight = height;
        mOffsety = offsety;
        mScale = scale;
        mOffsetcx = offsetcx;
        mOffsetcy = offsetcy;
        mStartX = 0;
        this.name = name;
        this.param = param;
        this.custom = custom;
        if(this.param == null) {
            this.param = "";
        }
        if(this.custom == null) {
            this.custom = "";
        }
    }
    /**
     * The returned width is mWidth whatever the characters are, so the following text starts after
     * the box.
     */
    @Override
    public int getSize(
            Paint paint,
            CharSequence charSequence,
            int start,
            int end,
            Paint.FontMetricsInt fm
    ) {
        Rect rect = new Rect(0, 0, mWidth, mHeight);
        // fm is non-null when layout asks for line metrics; the box is then placed so that it
        // stands above the baseline by half its height plus a quarter of the font height.
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;

            int drHeight = rect.bottom - rect.top;

            // Example: height 40 and font height 20 give top 20-5=15 and bottom 20+5=25, so ascent
            // is -25 and descent 15, a line of 40. An odd height loses one pixel to integer
            // division, so 41 also gives 40.
            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }

        return rect.right;
    }
    @Override
    public void draw(
            Canvas canvas,
            CharSequence charSequence,
            int start,
            int end,
            float x,
            int top,
            int y,
            int bottom,
            Paint paint
    ) {
        // Only records where the span starts; nothing is drawn here.
        mStartX = (int)x;
    }
    public int getWidth() {
        return mWidth;
    }
    public int getHeight() {
        return mHeight;
    }
    public float getScale() {
        return mScale;
    }
    public String getName() {
        return this.name;
    }
    public int getOffsetcx() {
        return mOffsetcx;
    }
    public int getOffsetcy() {
        return mOffsetcy;
    }
    public String getParam() {
        return this.param;
    }
    public String getCustom() {
        return this.custom;
    }
    /**
     * Stays 0 until layout has called draw at least once, and afterwards holds the x of the most
     * recent draw.
     */
    public int getStartX() { return mStartX; }
    public int getOffsety() {
        return mOffsety;
    }
}
