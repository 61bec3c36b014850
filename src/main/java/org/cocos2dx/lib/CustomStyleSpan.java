/*
 * Style span that, on top of the bold or italic style, can force the paint's fill or stroke style,
 * color, stroke width and join, and Porter-Duff transfer mode. Each setting reaches the paint only
 * when its flag was set by the constructor used, so fields left at their defaults are ignored.
 */
package org.cocos2dx.lib;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextPaint;
import android.text.style.StyleSpan;

public class CustomStyleSpan extends StyleSpan {

    public Paint.Style _paintStyle;
    public boolean _havePainStyle = false;

    public float _strokeWidth;
    public Paint.Join _join;
    public boolean _haveStroke = false;

    public int _color;
    public boolean _haveColor = false;

    public PorterDuff.Mode _mode;
    public boolean _haveMode = false;

    /**
     * Sets no flag, so only the base style is applied and the defaults below stay unused.
     */
    public CustomStyleSpan(int style){
        super(style);
        _paintStyle = Paint.Style.FILL;
        _strokeWidth = 3;
        _join = Paint.Join.ROUND;
        _color = Color.WHITE;
        _mode = PorterDuff.Mode.DST_OVER;
    }

    /**
     * Forces FILL and the color. Width and join are not applied, because _haveStroke stays false.
     */
    public CustomStyleSpan(int style, int color) {
        super(style);
        _havePainStyle = true;
        _paintStyle = Paint.Style.FILL;
        _strokeWidth = 3;
        _join = Paint.Join.ROUND;

        _haveColor = true;
        _color = color;
        _mode = PorterDuff.Mode.DST_OVER;
    }

    public CustomStyleSpan(int style, int color, PorterDuff.Mode mode) {
        this(style, color);

        _haveMode = true;
        _mode = mode;
    }

    /**
     * Outlined text: STROKE style, the given width and color, and a round join unless the join
     * constructor replaces it.
     */
    public CustomStyleSpan(int style, int color, float width){
        super(style);
        _strokeWidth = width;
        _join = Paint.Join.ROUND;

        _havePainStyle = true;
        _paintStyle = Paint.Style.STROKE;

        _color = color;
        _haveColor = true;

        _haveStroke = true;
        _mode = PorterDuff.Mode.DST_OVER;
    }

    public CustomStyleSpan(int style, int color, float width, Paint.Join join){
        this(style, color, width);
        _join = join;
    }

    /**
     * Example: (BOLD, RED, 2f, MITER, SRC_OVER) sets all four flags, so paint style, color, stroke
     * and mode all reach the paint.
     */
    public CustomStyleSpan(int style, int color, float width, Paint.Join join, PorterDuff.Mode mode){
        this(style, color, width, join);

        _haveMode = true;
        _mode = mode;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        if (_havePainStyle) {
            ds.setStyle(_paintStyle);
        }

        if (_haveColor) {
            ds.setColor(_color);
        }

        if (_haveStroke) {
            ds.setStrokeWidth(_strokeWidth);
            ds.setStrokeJoin(_join);
        }

        if (_haveMode) {
            // A new PorterDuffXfermode is built on every draw-state update rather than once per
            // span.
            ds.setXfermode(new PorterDuffXfermode(_mode));
        }
    }
}
