/*
 * A StyleSpan whose font color and outline settings are read from a tag attribute map. While laid
 * out normally it paints its range transparent, so the text does not show; draw() then renders the
 * range itself with one pass per layer through temporary CustomStyleSpans. draw() takes itself off
 * the text for those passes and puts itself back at the end.
 */
package org.cocos2dx.lib;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.StyleSpan;

import java.util.HashMap;

public class OutlineSpan extends StyleSpan {
	public enum OutlineType {
		Normal, Inner, Outer
	}
	
	// Tag key
	static public String a_b = "b";
	static public String a_i = "i";
	
	/**
	 * The constructor replaces this map with the one passed in, so later changes by the caller
	 * show through.
	 */
	public HashMap<String, String> mAttrs = new HashMap<String, String>();
	
	public Integer mFont_color = Color.BLACK;
	public Integer mOutline_color = Color.RED;
	public float mOutline_size = 3.0f;
	
	/**
	 * When both inner and outer keys are present, outer wins because it is checked last.
	 */
	public OutlineType mOutlineType = OutlineType.Normal;
	
	/**
	 * A key only counts when its value is non-null. Both keys together give BOLD | ITALIC.
	 */
	static public OutlineSpan create(HashMap<String, String> attrs) {
		int styleByToken = Typeface.NORMAL;
		
		if (attrs.get(a_b) != null)
			styleByToken |= Typeface.BOLD;
		
		if (attrs.get(a_i) != null)
			styleByToken |= Typeface.ITALIC;

		return new OutlineSpan(styleByToken, attrs);
	}
	
	/**
	 * The font color is read whenever its key is present, but outline color, size and type are
	 * read only when the outline key exists. A size that is not a number makes Float.parseFloat
	 * throw.
	 */
	public OutlineSpan(int style, HashMap<String, String> attrs) {
		super(style);
		
		mAttrs = attrs;

		{
			String font_color = mAttrs.get(AttrHelper.a_font_color);
			
			if (font_color != null) {
				mFont_color = AttrHelper.getColorFromString(mAttrs.get(AttrHelper.a_font_color));
			}
		}

		{
			String outline = mAttrs.get(AttrHelper.a_outline);
			
			if (outline != null) {
				String outline_color = mAttrs.get(AttrHelper.a_outline_color);
				
				if (outline_color != null) {
					mOutline_color = AttrHelper.getColorFromString(outline_color);	
				}
				
				String outline_size = mAttrs.get(AttrHelper.a_outline_size);
				
				if (outline_size != null) {
					mOutline_size = Float.parseFloat(outline_size);
				}
				
				String inner = mAttrs.get(AttrHelper.a_outline_inner);
				
				if (inner != null) {
					mOutlineType = OutlineType.Inner;
				}
				
				String outer = mAttrs.get(AttrHelper.a_outline_outer);
				
				if (outer != null) {
					mOutlineType = OutlineType.Outer;
				}
			}
		}
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		// Transparent text hides the range in ordinary layout drawing; draw() supplies the visible
		// layers.
		ds.setColor(Color.TRANSPARENT);
	}

	public void draw(Canvas c,
			TextPaint textPaint,
			SpannableStringBuilder s,
			int start,
			int end,
			int width,
			Layout.Alignment alignment,
			float spacingMulti,
			float spacingAdd,
			boolean includePad,
			boolean includeLineSpacing)
	{
		// The span must be off the text before the layout is built, or its transparent draw state
		// would blank every pass. It is re-added at the end with SPAN_INCLUSIVE_EXCLUSIVE,
		// whatever its previous flags were.
		s.removeSpan(this);
		
		Layout mTextLayout = new DynamicLayout(s, textPaint, width, alignment, spacingMulti, spacingAdd, includePad);
		
		// Normal draws the outline over the fill, so the outline straddles the glyph edge.
		if (mOutlineType == OutlineType.Normal) {
			// fill
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setColor(Color.TRANSPARENT);
			CustomStyleSpan fillSpan = new CustomStyleSpan(getStyle(), mFont_color);
			s.setSpan(fillSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			
			mTextLayout.draw(c);
			
			s.removeSpan(fillSpan);
			
			// outline
			CustomStyleSpan fillSpan2 = new CustomStyleSpan(getStyle(), mOutline_color, mOutline_size);
			s.setSpan(fillSpan2, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			
			mTextLayout.draw(c);
			
			s.removeSpan(fillSpan2);
		} else if (mOutlineType == OutlineType.Outer) {
			// outline
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setColor(Color.TRANSPARENT);
			CustomStyleSpan fillSpan = new CustomStyleSpan(getStyle(), mOutline_color, mOutline_size);
			s.setSpan(fillSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			
			mTextLayout.draw(c);
			
			s.removeSpan(fillSpan);
			
			// fill
			CustomStyleSpan fillSpan2 = new CustomStyleSpan(getStyle(), mFont_color);
			s.setSpan(fillSpan2, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			
			mTextLayout.draw(c);
			
			s.removeSpan(fillSpan2);
		} else if (mOutlineType == OutlineType.Inner) {
			// fill
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setColor(Color.TRANSPARENT);
			CustomStyleSpan fillSpan = new CustomStyleSpan(getStyle(), mFont_color);
			s.setSpan(fillSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			
			mTextLayout.draw(c);
			
			s.removeSpan(fillSpan);
			
			// outline
			CustomStyleSpan outlineInvisibleSpan = new CustomStyleSpan(getStyle(), mFont_color, mOutline_size, Paint.Join.ROUND, PorterDuff.Mode.CLEAR);
			s.setSpan(outlineInvisibleSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			
			mTextLayout.draw(c);
			
			s.removeSpan(outlineInvisibleSpan);
			
			// outline
			CustomStyleSpan outlineVisibleSpan = new CustomStyleSpan(getStyle(), mOutline_color, PorterDuff.Mode.DST_ATOP);
			s.setSpan(outlineVisibleSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			
			mTextLayout.draw(c);
			
			s.removeSpan(outlineVisibleSpan);
		}
		
		s.setSpan(this, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	}

	public float getOutlineSize() {
		return mOutline_size;
	}
}
