/*
 * Builds a text-effect span from a map of string attributes. The presence of "b" or "i" picks bold
 * or italic, and the presence of the strike, stroke or shadow keys turns on that effect, with
 * optional colors parsed by AttrHelper and sizes by Float.parseFloat. updateDrawState applies the
 * enabled effects in the order strike, stroke, shadow, so a later effect's color wins.
 */
package org.cocos2dx.lib;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.StyleSpan;

import java.util.HashMap;

public class NewTextEffectSpan extends StyleSpan {

    /**
     * The constructor replaces this empty map with the caller's own map. Later changes to that map
     * are visible here but are not parsed again.
     */
    public HashMap<String, String> mAttrs = new HashMap<String, String>();

    public Integer mFont_color;

    public boolean mIsStrike;
    public Integer mStrike_color;
    public float mStrike_size;

    public boolean mIsStroke;
    public Integer mStroke_color;
    public float  mStroke_size;

    public boolean mIsShadow;
    public Integer mShadow_color;
    public float mShadow_size;
    public float mShadow_x;
    public float mShadow_y;

    public static String a_stroke = "stroke";
    public static String a_stroke_color = "stroke_color";

    public static String a_stroke_size = "stroke_size";
    public static String a_font_color = "font_color";
    public static String a_outline = "outline";
    public static String a_outline_inner = "outline_inner";
    public static String a_outline_outer = "outline_outer";
    public static String a_outline_color = "outline_color";
    public static String a_outline_size  = "outline_size";

    public static String a_shadow = "shadow";
    public static String a_shadow_x = "shadow_x";
    public static String a_shadow_y = "shadow_y";
    public static String a_shadow_color = "shadow_color";
    public static String a_shadow_size = "shadow_size";

    public static String a_strike = "strike";
    public static String a_strike_size = "strike_size";
    public static String a_strike_color = "strike_color";

    public static String a_b = "b";
    public static String a_i = "i";

    /**
     * A null attrs throws NullPointerException at the first lookup.
     */
    public NewTextEffectSpan(int style, HashMap<String, String> attrs) {
        super(style);
        mFont_color = Color.BLACK;

        mIsStrike = false;
        mStrike_color = Color.BLACK;
        mStrike_size = 0;

        mIsStroke = false;
        mStroke_color = Color.BLACK;
        mStroke_size = 0;

        mIsShadow = false;
        mShadow_color = Color.BLACK;
        mShadow_size = 0;
        mShadow_x = 0;
        mShadow_y = 0;

        mAttrs = attrs;

        // Only presence counts: a value of "false" or "" still turns strike on.
        mIsStrike = mAttrs.get(a_strike) != null;
        if (mIsStrike) {
            String color = mAttrs.get(a_strike_color);
            if (color != null) {
                mStrike_color = AttrHelper.getColorFromString(color);
            }
            String size = mAttrs.get(a_strike_size);
            if (size != null) {
                // A non-numeric size such as "2px" throws NumberFormatException and aborts
                // construction; the same holds for the other numeric attributes.
                mStrike_size = Float.parseFloat(size);
            }
        }

        mIsStroke = mAttrs.get(a_stroke) != null;
        if (mIsStroke) {
            String color = mAttrs.get(a_stroke_color);
            if (color != null) {
                mStroke_color = AttrHelper.getColorFromString(color);
            }
            String size = mAttrs.get(a_stroke_size);
            if (size != null) {
                mStroke_size = Float.parseFloat(size);
            }
        }

        mIsShadow = mAttrs.get(a_shadow) != null;
        if(mIsShadow) {
            String color = mAttrs.get(a_shadow_color);
            if (color != null) {
                mShadow_color = AttrHelper.getColorFromString(color);
            }
            String size = mAttrs.get(a_shadow_size);
            if (size != null) {
                // The size becomes the shadow's blur radius, and x and y become its offset, in
                // setShadowLayer.
                mShadow_size = Float.parseFloat(size);
            }
            String x= mAttrs.get(a_shadow_x);
            if (x != null) {
                mShadow_x = Float.parseFloat(x);
            }
            String y = mAttrs.get(a_shadow_y);
            if (y != null) {
                mShadow_y = Float.parseFloat(y);
            }
        }
        // The font color defaults to black. It is applied only inside the strike and shadow
        // branches, so a span with neither of them leaves the paint color alone.
        boolean isFont_color = mAttrs.get(a_font_color) != null;
        // Unlike the effect keys, font_color is parsed whatever effects are on.
        if (isFont_color) {
            String color = mAttrs.get(a_font_color);
            mFont_color = AttrHelper.getColorFromString(color);
        }
    }

    public static NewTextEffectSpan create(HashMap<String, String> attrs) {
        int style = 0;
        // Example: a map with both "b" and "i" gives BOLD | ITALIC = 3, which is
        // Typeface.BOLD_ITALIC; with neither, the style is 0 (normal).
        if (attrs.get(a_b) != null) {
            style |= Typeface.BOLD;
        }
        if (attrs.get(a_i) != null) {
            style |= Typeface.ITALIC;
        }
        return new NewTextEffectSpan(style, attrs);
    }

    public boolean getIsShadow() {
        return mIsShadow;
    }

    public float getShadowX() {
        return mShadow_x;
    }

    public float getShadowY() {
        return mShadow_y;
    }

    public float getShadowSize() {
        return mShadow_size;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        if (mIsStrike) {
            // Strike sets the font color first, so an enabled stroke or shadow can override it
            // next.
            paint.setColor(mFont_color);
            paint.setStrikeThruText(true);
            paint.setAntiAlias(true);
        }
        if (mIsStroke) {
            // With the default size 0, the stroke is drawn as a hairline.
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(mStroke_color);
            paint.setStrokeWidth(mStroke_size);
        }
        if (mIsShadow) {
            // With stroke on, the shadow keeps the stroke color; with shadow alone, the text takes
            // the font color. A shadow size of 0 removes the shadow layer instead of drawing one.
            paint.setColor(mIsStroke ? mStroke_color : mFont_color);
            paint.setShadowLayer(mShadow_size, mShadow_x, mShadow_y, mShadow_color);
        }
    }
}
