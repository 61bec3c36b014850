/*
 * Parses a map of string attributes once, in the constructor, into flags, colours, sizes and an
 * outline mode, then uses them when Android lays out and draws the spanned text. getSize reports
 * the text's measured width and copies the paint's font metrics. draw changes the supplied Paint
 * step by step (strike, outline, stroke, shadow) and ends with one shared drawText. Some outline
 * modes issue extra drawText calls before that final one. Paint settings made in draw are still on
 * the paint when it returns.
 */
package org.cocos2dx.lib;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.style.ReplacementSpan;

import java.util.HashMap;

public class TextEffectSpan extends ReplacementSpan {

    /**
     * Attribute keys: an effect is on whenever its main key maps to any non-null value, and the
     * companion keys only override the defaults below.
     */
    public static String a_strike = "strike";
    public static String a_strike_size = "strike_size";
    public static String a_strike_color = "strike_color";

    public static String a_outline = "outline";
    public static String a_outline_color = "outline_color";
    public static String a_outline_size = "outline_size";
    public static String a_outline_inner = "outline_inner";
    public static String a_outline_outer = "outline_outer";

    public static String a_stroke = "stroke";
    public static String a_stroke_color = "stroke_color";
    public static String a_stroke_size = "stroke_size";

    public static String a_shadow = "shadow";
    public static String a_shadow_size = "shadow_size";
    public static String a_shadow_color = "shadow_color";
    public static String a_shadow_x = "shadow_x";
    public static String a_shadow_y = "shadow_y";

    public static String a_font_color = "font_color";

    public enum OutlineType {
        Normal,
        Inner,
        Outer
    }

    /**
     * Width from the last getSize call, rounded to whole pixels.
     */
    public int mSize;
    /**
     * Replaced by the constructor's argument, so this initial empty map is never used after
     * construction.
     */
    public HashMap<String, String> mAttrs = new HashMap<String, String>();

    public Integer mFont_color = Color.BLACK;

    public boolean mIsStrike = false;
    public Integer mStrike_color = Color.BLACK;
    public float mStrike_size = 0;

    public boolean mIsOutline = false;
    public Integer mOutline_color = Color.BLACK;
    public float mOutline_size = 0;
    /**
     * Stays Normal unless an inner or outer key is present.
     */
    public OutlineType mOutlineType = OutlineType.Normal;

    public boolean mIsStroke = false;
    public Integer mStroke_color = Color.BLACK;
    public float mStroke_size = 0;

    public boolean mIsShadow = false;
    public Integer mShadow_color = Color.BLACK;
    public float mShadow_size = 0;
    public float mShadow_x = 0;
    public float mShadow_y = 0;

    /**
     * Colours go through AttrHelper.getColorFromString and sizes through Float.parseFloat, so a
     * non-numeric size such as "2px" throws NumberFormatException and no span is built.
     */
    public TextEffectSpan(HashMap<String, String> attrs) {
        mAttrs = attrs;

        mIsStrike = mAttrs.get(a_strike) != null;
        if (mIsStrike) {
            String sStrikeColor = mAttrs.get(a_strike_color);
            if (sStrikeColor != null) {
                mStrike_color = AttrHelper.getColorFromString(sStrikeColor);
            }

            String sStrikeSize = mAttrs.get(a_strike_size);
            if (sStrikeSize != null) {
                mStrike_size = Float.parseFloat(sStrikeSize);
            }
        }

        mIsOutline = mAttrs.get(a_outline) != null;
        if (mIsOutline) {
            String sOutlineColor = mAttrs.get(a_outline_color);
            if (sOutlineColor != null) {
                mOutline_color = AttrHelper.getColorFromString(sOutlineColor);
            }

            String sOutlineSize = mAttrs.get(a_outline_size);
            if (sOutlineSize != null) {
                mOutline_size = Float.parseFloat(sOutlineSize);
            }

            if (mAttrs.get(a_outline_inner) != null) {
                mOutlineType = OutlineType.Inner;
            }

            // Checked after the inner key, so when both keys are present the mode ends up Outer.
            if (mAttrs.get(a_outline_outer) != null) {
                mOutlineType = OutlineType.Outer;
            }
        }

        mIsStroke = mAttrs.get(a_stroke) != null;
        if (mIsStroke) {
            String sStrokeColor = mAttrs.get(a_stroke_color);
            if (sStrokeColor != null) {
                mStroke_color = AttrHelper.getColorFromString(sStrokeColor);
            }
            String sStrokeSize = mAttrs.get(a_stroke_size);
            if (sStrokeSize != null) {
                mStroke_size = Float.parseFloat(sStrokeSize);
            }
        }

        mIsShadow = mAttrs.get(a_shadow) != null;
        if (mIsShadow) {
            String sShadowColor = mAttrs.get(a_shadow_color);
            if (sShadowColor != null) {
                mShadow_color = AttrHelper.getColorFromString(sShadowColor);
            }

            String sShadowSize = mAttrs.get(a_shadow_size);
            if (sShadowSize != null) {
                mShadow_size = Float.parseFloat(sShadowSize);
            }

            String sShadowX = mAttrs.get(a_shadow_x);
            if (sShadowX != null) {
                mShadow_x = Float.parseFloat(sShadowX);
            }

            String sShadowY = mAttrs.get(a_shadow_y);
            if (sShadowY != null) {
                mShadow_y = Float.parseFloat(sShadowY);
            }
        }

        boolean hasFontColor = mAttrs.get(a_font_color) != null;
        if (hasFontColor) {
            mFont_color = AttrHelper.getColorFromString(mAttrs.get(a_font_color));
        }
    }

    /**
     * Returns the advance width of text[start, end) rounded, e.g. 41.6 becomes 42. fm is null when
     * the caller only wants the width; when present it gets the paint's own metrics, so the line
     * height is that of the unmodified font.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        mSize = Math.round(paint.measureText(text, start, end));

        Paint.FontMetricsInt fmInt = paint.getFontMetricsInt();

        if (fm != null) {
            fm.top = fmInt.top;
            fm.ascent = fmInt.ascent;
            fm.descent = fmInt.descent;
            fm.bottom = fmInt.bottom;
            fm.leading = fmInt.leading;
        }

        return mSize;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The strike-through line itself comes from the final drawText, in mFont_color.
        if (mIsStrike) {
            paint.setColor(mFont_color);
            paint.setStrikeThruText(true);
            paint.setAntiAlias(true);
        }

        if (mIsOutline) {
            // Normal: the fill is drawn now in the font colour, and the paint is left as a stroke
            // so the final drawText puts the outline colour on top of it.
            if (mOutlineType == OutlineType.Normal) {
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(mFont_color);
                canvas.drawText(text, start, end, x, y, paint);

                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(mOutline_size);
                paint.setColor(mOutline_color);
            } else if (mOutlineType == OutlineType.Outer) {
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(mOutline_color);
                paint.setStrokeWidth(mOutline_size);
                canvas.drawText(text, start, end, x, y, paint);

                paint.setStyle(Paint.Style.FILL);
                paint.setColor(mFont_color);
            } else if (mOutlineType == OutlineType.Inner) {
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(mFont_color);
                canvas.drawText(text, start, end, x, y, paint);

                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(mOutline_size);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawText(text, start, end, x, y, paint);

                paint.setStyle(Paint.Style.FILL);
                paint.setColor(mOutline_color);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
            }
        }

        // Runs after the outline setup, so with both on, the final draw uses the stroke's style,
        // colour and width instead of the outline's pending settings.
        if (mIsStroke) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(mStroke_color);
            paint.setStrokeWidth(mStroke_size);
        }

        if (mIsShadow) {
            // setShadowLayer with radius 0 removes the shadow layer, so shadow without shadow_size
            // draws no shadow.
            paint.setColor(mIsStroke ? mStroke_color : mFont_color);
            paint.setShadowLayer(mShadow_size, mShadow_x, mShadow_y, mShadow_color);
        }

        // The single draw every effect above feeds into; with no effect on, it draws with whatever
        // the caller's paint already holds.
        canvas.drawText(text, start, end, x, y, paint);
    }

    /**
     * The same map instance given to the constructor.
     */
    public HashMap<String, String> getAttrs() {
        return mAttrs;
    }

    /**
     * 0 when the outline is off or has no size key.
     */
    public float getOutlineSize() {
        return mOutline_size;
    }

}
