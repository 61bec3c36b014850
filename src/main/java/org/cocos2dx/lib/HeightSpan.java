/*
 * Draws its text unchanged but reports a descent and bottom that are height pixels smaller than
 * the paint's, which pulls the next line closer. Ascent and top are copied from the paint
 * unchanged.
 */
package org.cocos2dx.lib;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class HeightSpan extends ReplacementSpan {
    public int height;


    public HeightSpan(int height){

        this.height = height;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        canvas.drawText(text, start, end, x, y, paint);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        int width = Math.round(paint.measureText(text, start, end));
        if (fm != null) {
            Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();

            fm.ascent = metricsInt.ascent;
            fm.top = metricsInt.top;
            // Example: bottom 12 and descent 10 with height 4 give 8 and 6. A height larger than
            // the descent makes the descent negative, and a negative height adds space instead.
            fm.bottom = metricsInt.bottom - height;
            fm.descent = metricsInt.descent - height;
        }
        return width;
    }
}
