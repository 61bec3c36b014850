/*
 * Renders a string into an ARGB_8888 bitmap with Android's StaticLayout, applying font, tint,
 * optional shadow and one of three stroke styles, then passes the bitmap's pixels, its padding
 * margins and a JSON meta string to native code through Cocos2dxBitmap. setContext must run before
 * any .ttf font is requested, because newPaint hands the shared sContext to Cocos2dxTypefaces.get.
 * refactorString prepares text before layout. splitString and divideStringWithMaxWidth break text
 * into lines that fit a pixel width. calculateTextWidthHeight measures text the same way but only
 * reports its size to native code.
 */
package org.cocos2dx.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class OldCocos2dxBitmap {
    // ===========================================================
    // Constants
    // ===========================================================
	
	public static final int HORIZONTALALIGN_LEFT = 1;
	public static final int HORIZONTALALIGN_RIGHT = 2;
	public static final int HORIZONTALALIGN_CENTER = 3;
	
	/**
	 * Vertical values sit in bits 4-7 of the packed alignment argument and horizontal values in
	 * bits 0-3, so 0x31 means vertical center (3) with horizontal left (1).
	 */
	public static final int VERTICALALIGN_TOP = 1;
	public static final int VERTICALALIGN_BOTTOM = 2;
	public static final int VERTICALALIGN_CENTER = 3;
    
	/**
	 * Shared by all callers; it stays null until setContext runs, and newPaint passes it on
	 * whenever a .ttf font is requested.
	 */
	public static Context sContext;

    // ===========================================================
    // Methods
    // ===========================================================
    
	public static void setContext(final Context pContext) {
		OldCocos2dxBitmap.sContext = pContext;
	}
    
    /**
     * fontName must be non-null because endsWith is called on it. If loading the .ttf throws for
     * any reason, the same name is tried as a system family.
     */
    public static TextPaint newPaint(final String fontName, final int fontSize) {
    	final TextPaint paint = new TextPaint();
		paint.setTextSize(fontSize);
		paint.setAntiAlias(true);

		// Load a font file, or else a system font by name.
		if (fontName.endsWith(".ttf")) {
		    try {
		        paint.setTypeface(Cocos2dxTypefaces.get(sContext, fontName));
		    } catch (final Exception e) {
		        // The file may not find, use system font.
		        paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
		    }

		} else {
		    paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
		}
	    
		return paint;
    }
    
    /**
     * Returns without calling native code when the bitmap is null. Otherwise the four padding
     * arguments are all passed as zero, so the whole bitmap counts as text area.
     */
    public static void initNativeObject(final Bitmap pBitmap, String metaInfo) {
        byte[] pixels = getPixels(pBitmap);
        if (pixels == null) {
            return;
        }

        Cocos2dxBitmap.nativeInitBitmapDC(pBitmap.getWidth(), pBitmap.getHeight(), 0,
            		0, 0, 0,
            		 pixels, metaInfo);
    }
    
    /**
     * Returns the anchor x for a line: 0 for left or unknown values, half the width for center,
     * the full width for right. For example, width 200 with center gives 100.
     */
    public static int computeX(final String pText, final int pMaxWidth, final int pHorizontalAlignment) {
        int ret = 0;

        switch (pHorizontalAlignment) {
        case HORIZONTALALIGN_CENTER:
            ret = pMaxWidth / 2;
            break;
        case HORIZONTALALIGN_RIGHT:
            ret = pMaxWidth;
            break;
        case HORIZONTALALIGN_LEFT:
        default:
            break;
        }

        return ret;
    }

    /**
     * FontMetricsInt.top is negative, so -top is the baseline distance from the top edge. Spare
     * space is only shared out when the constraint is taller than the text. For example, top -20,
     * constraint 100, total 60, center gives 20 + 40/2 = 40.
     */
    public static int computeY(final Paint.FontMetricsInt pFontMetricsInt, final int pConstrainHeight,
            final int pTotalHeight, final int pVerticalAlignment) {
        int y = -pFontMetricsInt.top;

        if (pConstrainHeight > pTotalHeight) {
            switch (pVerticalAlignment) {
            case VERTICALALIGN_TOP:
                y = -pFontMetricsInt.top;
                break;
            case VERTICALALIGN_CENTER:
                y = -pFontMetricsInt.top + (pConstrainHeight - pTotalHeight) / 2;
                break;
            case VERTICALALIGN_BOTTOM:
                y = -pFontMetricsInt.top + (pConstrainHeight - pTotalHeight);
                break;
            default:
                break;
            }
        }

        return y;
    }
    
    /**
     * Delegates with white text, line spacing scale 1 and add 0, shadow, stroke and wrap off, and
     * shrink-to-fit on. The string is encoded with the platform default charset and decoded the
     * same way.
     */
    public static void createTextBitmap(final String pString, final String pFontName, final int pFontSize,
		    final int pAlignment, final int pWidth, final int pHeight) {
    	createTextBitmapShadowStroke(pString.getBytes(), pFontName, pFontSize,
    			1.0f, 1.0f, 1.0f,
    			pAlignment, pWidth, pHeight,
    			1.0f,0.0f,
    			false, 0.0f, 0.0f,
    			0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 
    			false, 1.0f, 1.0f, 1.0f, 1.0f,
    			0, false, true
    			);
    }
    
	/**
	 * Draw text inside a bitmap and hand it to the native side
	 * @param pStringPixels		bytes of the string to display 
	 * @param pFontName			font to use as system's font name or as filename found in Assets directory
	 * @param pFontSize			font size 
	 * @param pWidth			layout width; if 0 or less the desired width of the text is used
	 * @param pHeight			bitmap height; if 0 the height of the text is used
	 * @param pEnableWrap		if true the text may break between any two characters
	 * @param pShrinkToFit		if true the font size is reduced until the text fits pHeight
	 */
    @SuppressLint("LongLogTag")
    public static boolean createTextBitmapShadowStroke(final byte[] pStringPixels, final String pFontName, int pFontSize,
		    float textTintR, float textTintG, float textTintB,
		    final int pAlignment, final int pWidth, final int pHeight,
		    float pLineSpacingScale, float pLineSpacingAdd,
		    boolean enableShadow, float pShadowDX, float pShadowDY,
		    float pShadowBlur, float pShadowOpacity, float shadowTintR, float shadowTintG, float shadowTintB, 
		    boolean enableStroke, float strokeTintR, float strokeTintG, float strokeTintB, float strokeSize, int strokeStyle,
		    boolean pEnableWrap, boolean pShrinkToFit
		    ) {
    	// Null or empty bytes leave text empty, and refactorString later turns that into a single
    	// space.
    	String text = "";
    	
    	if(pStringPixels != null && pStringPixels.length != 0) {
    		text = new String(pStringPixels);
    		if(pEnableWrap) 
    			text = text.replaceAll("(.)", "$0\u200B");
    	}
    	
		// Splits the packed alignment into two nibbles; 0x23 yields horizontal 3 (center) and
		// vertical 2 (bottom).
		final int horizontalAlignment = pAlignment & 0x0F;
		final int verticalAlignment = (pAlignment >> 4) & 0x0F;
		
		// Horizontal values other than 1-3 keep ALIGN_NORMAL.
		Layout.Alignment horizontalAlignmentEnum = Layout.Alignment.ALIGN_NORMAL;
		
		switch(horizontalAlignment) {
		case HORIZONTALALIGN_LEFT:
			horizontalAlignmentEnum = Layout.Alignment.values()[3]; //Layout.Alignment.ALIGN_LEFT;
			break;
		case HORIZONTALALIGN_RIGHT:
			horizontalAlignmentEnum = Layout.Alignment.values()[4]; //Layout.Alignment.ALIGN_RIGHT;
			break;
		case HORIZONTALALIGN_CENTER:
			horizontalAlignmentEnum = Layout.Alignment.ALIGN_CENTER;
			break;
		}
		
		String finalString = refactorString(text);
		
		TextPaint paint = newPaint(pFontName, pFontSize);
		
		// Tint components in 0..1 scale to 0..255 by truncation, so 0.5 becomes 127.
		final int tintRed = (int)((double)255*textTintR);
		final int tintGreen = (int)((double)255*textTintG);
		final int tintBlue = (int)((double)255*textTintB);
		
		paint.setARGB(255, tintRed, tintGreen, tintBlue);
		
		if(enableShadow) {
			final int shadowRed = (int)((double)255*shadowTintR);
			final int shadowGreen = (int)((double)255*shadowTintG);
			final int shadowBlue = (int)((double)255*shadowTintB);
			
			paint.setShadowLayer(pShadowBlur, pShadowDX, pShadowDY, Color.argb((int)((double)255*pShadowOpacity), shadowRed, shadowGreen, shadowBlue));
		}
		
		int autoWidth = pWidth;
		
		// With no positive width given, the layout width becomes the rounded-up desired width of
		// the widest line, so the text never wraps on its own.
		if (autoWidth <= 0) {
			autoWidth =(int) Math.ceil(StaticLayout.getDesiredWidth(finalString, paint));
		}
	
		int textWidth = 0;
		int textHeight = 0;
		
		// shrink the font size until the text fits the requested height
		do {
			// Each pass resets the paint's size, so after the loop the paint keeps the size of the
			// last layout measured, which is the size used for drawing. pFontSize ends one below
			// it.
			paint.setTextSize(pFontSize);
			Layout layout = new StaticLayout(finalString, paint,
					autoWidth, horizontalAlignmentEnum, pLineSpacingScale,
					pLineSpacingAdd, false);
			{
				// Layout.getWidth returns the width the layout was built with (autoWidth), not the
				// inked width. getLineTop of the line count is the bottom of the last line, which
				// is the full text height.
				textWidth = (int) Math.ceil(layout.getWidth());
				textHeight = (int) Math.ceil(layout.getLineTop(layout
						.getLineCount()));
			}
			
			pFontSize -= 1;
		}
		while(pFontSize >= 1 && pShrinkToFit && pHeight > 0 && pHeight < textHeight);
		
		// Width falls back to the text width for any value of 0 or less, but height falls back
		// only when it is exactly 0.
		int bitmapTotalWidth = pWidth;
		{
			if (bitmapTotalWidth <= 0) {
				bitmapTotalWidth = textWidth;
			}
		}
		
		int bitmapTotalHeight = pHeight;
		{
			if (bitmapTotalHeight == 0) {
				bitmapTotalHeight = textHeight;
			}
		}
		
		// The layout's own alignment places each line. This offset only shifts the whole layout by
		// the gap between the bitmap width and the layout width.
		int xForDraw = 0;

		{
			switch (horizontalAlignment) {
			case HORIZONTALALIGN_LEFT:
				xForDraw = 0;
				break;
				
			case HORIZONTALALIGN_CENTER:
				xForDraw = (bitmapTotalWidth - textWidth) / 2;
				break;
				
			case HORIZONTALALIGN_RIGHT:
				xForDraw = (bitmapTotalWidth - textWidth);
				break;
			}
		}
					
		// For a bitmap 100 tall holding text 60 tall, center gives 20 and bottom gives 40. When
		// the text is taller than the bitmap the offset is negative, so the top of the text falls
		// outside the bitmap.
		int yForDraw = 0;		
		{
			switch (verticalAlignment) {
			
			case VERTICALALIGN_TOP:
				yForDraw = 0;
				break;
			
			case VERTICALALIGN_CENTER:								
				yForDraw = (bitmapTotalHeight - textHeight) / 2;					
				break;
			
			case VERTICALALIGN_BOTTOM:
				yForDraw = (bitmapTotalHeight - textHeight);
				break;
			}
		}		
		
		// A zero-sized bitmap cannot be created, so the method reports failure without calling
		// native code.
		if(bitmapTotalWidth == 0 || bitmapTotalHeight == 0)
			return false;
		
		int strokePaddingX = 0;
		int strokePaddingY = 0;
		
		// Padding is added only when shrinking. Style 1 draws its outline inside the glyphs and
		// needs none. Other styles get half the stroke width on each side, rounded up, so a stroke
		// of 5 gives 3 pixels.
		if(pShrinkToFit && enableStroke) 
			if(strokeStyle != 1) {
				strokePaddingX = strokePaddingY = (int) Math.ceil(strokeSize/2);
			}
		
		int shadowWidthOffset = 0;
		int shadowHeightOffset = 0;
		
		int widthOffset = 0;
		int heightOffset = 0;
		
		// A positive dy leaves room below (heightOffset). A negative dy leaves room above
		// (shadowHeightOffset), and the text is pushed down by that amount. dx is handled the same
		// way: dx = -3.2 gives widthOffset 4, which shifts the text right.
		if(pShrinkToFit && enableShadow) {
			heightOffset = (int) Math.ceil(pShadowDY > 0 ? pShadowDY : 0);
			shadowHeightOffset = (int) Math.ceil(pShadowDY < 0 ? -pShadowDY : 0);
			
			widthOffset  = (int) Math.ceil(pShadowDX < 0 ? -pShadowDX : 0);
			shadowWidthOffset  = (int) Math.ceil(pShadowDX > 0 ? pShadowDX : 0);
		}
		
		Bitmap bitmap = Bitmap.createBitmap(bitmapTotalWidth + shadowWidthOffset + widthOffset + strokePaddingX*2,
				bitmapTotalHeight + shadowHeightOffset + heightOffset + strokePaddingY*2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		canvas.translate(xForDraw + strokePaddingX + widthOffset, yForDraw + strokePaddingY + shadowHeightOffset);
		 
		// This layout uses the final bitmap width and the paint size left by the shrink loop, so
		// it wraps the same way as the last measurement when a width was given.
		StaticLayout layout = new StaticLayout(finalString, paint,
				bitmapTotalWidth, horizontalAlignmentEnum, pLineSpacingScale,
				pLineSpacingAdd, false);
		
		//draw stroke
		if(enableStroke){
			// Round joins avoid spiky corners where stroked glyph segments meet.
			paint.setStrokeJoin(Paint.Join.ROUND);
			
			// Style 0 draws the outline over the fill, so the stroke covers the outer half of each
			// glyph edge too.
			if(strokeStyle == 0) {
				paint.setStyle(Paint.Style.FILL);
				layout.draw(canvas);
				
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(strokeSize);
				paint.setARGB(255, (int)(strokeTintR * 255), (int)(strokeTintG * 255), (int)(strokeTintB * 255));
				layout.draw(canvas);
			} else if(strokeStyle != 1){
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(strokeSize);
				paint.setARGB(255, (int)(strokeTintR * 255), (int)(strokeTintG * 255), (int)(strokeTintB * 255));
				layout.draw(canvas);
				
				paint.setStyle(Paint.Style.FILL);
				paint.setARGB(255,  tintRed, tintGreen, tintBlue);
				layout.draw(canvas);
			}else {
				// Style 1 gives an inner outline. A CLEAR stroke erases a band along the glyph
				// edges, then DST_ATOP paints the stroke color with the glyph's coverage as alpha.
				// Pixels still holding text keep their color, and the erased band inside the glyph
				// takes the stroke color.
				paint.setStyle(Paint.Style.FILL);
				layout.draw(canvas);
				
				paint.setStyle(Paint.Style.STROKE);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	            paint.setStrokeWidth(strokeSize);
	            layout.draw(canvas);
	            
	            paint.setStyle(Paint.Style.FILL);
	            paint.setARGB(255, (int)(strokeTintR * 255), (int)(strokeTintG * 255), (int)(strokeTintB * 255));
	            paint.setXfermode (new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
	            layout.draw(canvas);
			}
		}else {
			paint.setStyle(Paint.Style.FILL);
			layout.draw(canvas);
		}
	    
	    // Build the JSonString
		JSONObject metaInfo = new JSONObject();
		{
			// metaInfos is always empty here. A JSONException is only printed, and the bitmap is
			// still handed on.
			Vector<JSONObject> metaInfos = new Vector<JSONObject>();
			
            try {
				metaInfo.put("metaInfos", metaInfos);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// The four ints are the margins added on the left, top, right and bottom of the text area,
		// matching the translate and bitmap size above.
		Cocos2dxBitmap.initNativeObject(bitmap, strokePaddingX + widthOffset, strokePaddingY + shadowHeightOffset,
				shadowWidthOffset + strokePaddingX, strokePaddingY + heightOffset, metaInfo.toString());
	    
        return true;
    }
    
    /**
     * Empty input becomes " " so the layout gets a line. Otherwise a space is inserted before each
     * newline that begins the text or follows another newline, so blank lines are not empty. For
     * example, "a\n\nb" becomes "a\n \nb". After an insert, startPoint moves past both the space
     * and the newline.
     */
    public static String refactorString(final String pString) {
    	String refactorString;
    	
    	if(pString.compareTo("") == 0)
    		refactorString = " ";
    	else {
    		// insert a space before a "\n" that starts the text or directly follows another "\n"
    		StringBuilder sb = new StringBuilder(pString);
    		int startPoint = 0;
    		
    		int newLineCharIndex = startPoint = sb.indexOf("\n");
    		while(newLineCharIndex != -1) {
    			if(newLineCharIndex == 0 || (sb.charAt(newLineCharIndex - 1) == '\n')) {
    					sb.insert(startPoint, " ");
    					startPoint = newLineCharIndex + 2;
    			} else 
    				startPoint = newLineCharIndex + 1;
    			  			    			   			    					
				// to prevent crashing if \n inserted at the end.
				if (startPoint > sb.length() || newLineCharIndex == sb.length())
					break;
				
				newLineCharIndex = sb.indexOf("\n", startPoint);
			}
    		
    		refactorString = sb.toString();    		
    	}
    	
    	return refactorString;
    }
    
    
    /**
     * Total height is line height times the number of lines. The given array reference is stored
     * as is.
     */
    static public class TextProperty{
    	public final int mMaxWidth;
    	public final int mHeightPerLine;
    	public final int mTotalHeight;
    	public final String[] mLines;
    	
    	public TextProperty(final int pMaxWidth, final int pHeightPerLine, final String[] pLines) {
    		mMaxWidth = pMaxWidth;
    		mHeightPerLine =pHeightPerLine;
    		mTotalHeight = pHeightPerLine*pLines.length;
    		mLines = pLines;
    	}
    }
    
    /**
     * @param pWidth			if !=0 lines wider than pWidth are divided into several lines
     * @param pHeight			if !=0 limits the number of lines to what fits into pHeight
     */
    static public String[] splitString(final String pString, final int pWidth, final int pHeight, final Paint pPaint) {
        // String.split drops trailing empty strings. maxLines is pHeight divided by the line
        // height; pHeight 100 with a line height of 24 gives 4, and pHeight 0 gives 0, which means
        // no limit in the width branch.
        final String[] lines = pString.split("\\n");

        final Paint.FontMetricsInt fm = pPaint.getFontMetricsInt();
        final int maxLines = pHeight / (int)Math.ceil(fm.bottom - fm.top);
        
        if(pWidth != 0) {
	        final LinkedList<String> strList = new LinkedList<String>();
	        for (final String line : lines) {
	        	// Despite the variable name, this is the line's measured pixel width, rounded up.
	        	final int bytesLength = (int) Math.ceil(pPaint.measureText(line));
	        	if (bytesLength > pWidth) {
	        		final LinkedList<String> divided = divideStringWithMaxWidth(line, pWidth, pPaint);
	        		strList.addAll(divided);
	        	} else {
	        		strList.add(line);
	        	}
	
	            // One divided line can add several entries, so the loop can pass the limit. The
	            // surplus is trimmed from the end below.
	            if (maxLines > 0 && strList.size() >= maxLines) {
	                break;
	            }
	        }
	
	        if ((maxLines > 0) && (strList.size() > maxLines)) {
	            while (strList.size() > maxLines) {
	                strList.removeLast();
	            }
	        }
	        
	        final String[] ret = new String[strList.size()];
	        strList.toArray(ret);
	        
	        return ret;
        } else {
        	// Without a width, lines are only cut to maxLines. A nonzero pHeight smaller than one
        	// line gives maxLines 0 and so an empty array.
        	if (pHeight != 0 && lines.length > maxLines) {
        		final LinkedList<String> strList = new LinkedList<String>();
        		
        		for(int i = 0 ; i < maxLines ; i++) {
        			strList.add(lines[i]);
        		}
        		
        		final String[] ret = new String[strList.size()];
    	        strList.toArray(ret);
    	        
    	        return ret;
        	}
        }
        
        return lines;
    }
    
    /**
     * Greedy wrapping: [start, i) grows until its width reaches pWidth, then breaks at the last
     * space after start, or else between characters. With 10-pixel characters and pWidth 25,
     * "abcdef" gives "ab", "cd", "ef".
     */
    public static LinkedList<String> divideStringWithMaxWidth(final String pString, final int pWidth, final Paint pPaint) {
    	final int charLength = pString.length();
        int start = 0;
        int tempPixelWidth = 0;
        
        int lastIndexOfSpaceChar = -1;
        
        final LinkedList<String> strList = new LinkedList<String>();

        for (int i = 1; i <= charLength; ++i) {
        	tempPixelWidth = (int) Math.ceil(pPaint.measureText(pString, start, i));
        	
        	if(tempPixelWidth >= pWidth) {
        		// The search covers the whole prefix, so a space at or before start is rejected
        		// below; otherwise it would produce an empty or repeated line.
        		lastIndexOfSpaceChar = pString.substring(0, i).lastIndexOf(" ");
        		
        		if(lastIndexOfSpaceChar == -1 || lastIndexOfSpaceChar <= start) {
        			if(tempPixelWidth > pWidth && i - 1 > start) {
        				// the latest character does not fit, so it starts the next line
        				strList.add(pString.substring(start, i - 1));
        				i = i - 1;
        				start = i;
        			} else {
        				// This runs when the width is exactly pWidth, or when a single character
        				// alone is already too wide; that character stays on this line.
        				strList.add(pString.substring(start, i));
        				start = i;
        			}
        		} else {
        			// The break space itself is dropped. i is set to start and the loop's ++i
        			// resumes measuring after it.
        			strList.add(pString.substring(start,lastIndexOfSpaceChar));
    				start = lastIndexOfSpaceChar + 1;
    				i = start;
        		}
        		
        		// remove more than spaces
        		while((i < charLength) && pString.charAt(i) == ' ') {
        			++i;
        			++start;
        		}
        	}
        }
        
        // Whatever remains after the last break becomes the final line.
        if (start < charLength) {
        	strList.add(pString.substring(start));
        }
        
        return strList;
    }
    
    /**
     * Null or empty input returns "". Otherwise text that is too wide is cut at the end and an
     * ellipsis is added, using the default typeface at fontSize.
     */
    static public String getStringWithEllipsis(final String pString, final float width, final float fontSize){
        
        if (TextUtils.isEmpty(pString)) {
            return "";
        }

        final TextPaint paint = new TextPaint();
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(fontSize);

        return TextUtils.ellipsize(pString, paint, width, TextUtils.TruncateAt.END).toString();
    }
    
    
	/**
	 * Get font size according to specific font height
	 * 
	 * @param fontHeight
	 *  Specific font height
	 * @return
	 *  Font size
	 */
	public static int getFontSizeAccordingHeight(final int fontHeight) {
		// Sizes are tried upward from 1. The sample's bounds cover both tall letters and
		// descenders, and the first size whose height reaches fontHeight - 2 is returned. The
		// final -1 undoes the increment made after measuring. Any fontHeight of 2 or less returns
		// 1.
		final Paint paint = new Paint();
		final Rect bounds = new Rect();
		paint.setTypeface(Typeface.DEFAULT);
		boolean found = false;
		int fontSizeIncr = 1;

		while (!found) {
			paint.setTextSize(fontSizeIncr);
			paint.getTextBounds("SghMNy", 0, 6, bounds);
			fontSizeIncr++;

			// Increase the font size until the font height comes within 2 pixels of the specified font height
			if (fontHeight - bounds.height() <= 2) {
				found = true;
			}
		}

		return fontSizeIncr - 1;
	}

    /**
     * Allocates four bytes per pixel, one per ARGB_8888 channel, and returns null for a null
     * bitmap. The buffer uses native byte order for the copy.
     */
    static public byte[] getPixels(final Bitmap pBitmap) {
        if (pBitmap != null) {
            /**
             * Create a new buffer.
             */
            final byte[] pixels = new byte[pBitmap.getWidth() * pBitmap.getHeight() * 4];

            final ByteBuffer buf = ByteBuffer.wrap(pixels);
            buf.order(ByteOrder.nativeOrder());
            pBitmap.copyPixelsToBuffer(buf);
            return pixels;
        }
        return null;
    }
    
    /**
     * Same text and alignment preparation as createTextBitmapShadowStroke, but without
     * refactorString, shrinking or drawing. The vertical nibble is ignored, and the method always
     * returns true after reporting the layout width and height.
     */
    @SuppressLint("LongLogTag")
    public static boolean calculateTextWidthHeight(final byte[] pStringPixels, final String pFontName, final int pFontSize,
	    final int pAlignment, final int pWidth, final int pHeight,
	    final float pLineSpacingScale, final float pLineSpacingAdd, final boolean pEnableWrap) {
    	String text = "";
    	
    	if(pStringPixels != null && pStringPixels.length != 0) {
    		text = new String(pStringPixels);
    		if(pEnableWrap) 
    			text = text.replaceAll("(.)", "$0\u200B");
    	}
    	
		final int horizontalAlignment = pAlignment & 0x0F;
		
		Layout.Alignment horizontalAlignmentEnum = Layout.Alignment.ALIGN_NORMAL;
		
		switch(horizontalAlignment) {
		case HORIZONTALALIGN_LEFT:
			horizontalAlignmentEnum = Layout.Alignment.values()[3];
			break;
		case HORIZONTALALIGN_RIGHT:
			horizontalAlignmentEnum = Layout.Alignment.values()[4];
			break;
		case HORIZONTALALIGN_CENTER:
			horizontalAlignmentEnum = Layout.Alignment.ALIGN_CENTER;
			break;
		}
		
		TextPaint paint = newPaint(pFontName, pFontSize);
		
		int autoWidth = pWidth;
		
		if (autoWidth <= 0) {
			autoWidth =(int) Math.ceil(StaticLayout.getDesiredWidth(text, paint));
		}
		
		Layout layout = new StaticLayout(text, paint,
				autoWidth, horizontalAlignmentEnum, pLineSpacingScale,
				pLineSpacingAdd, false);
		
		int textHeight = layout.getLineTop(layout.getLineCount());
		
		Cocos2dxBitmap.nativeInitTextSize(layout.getWidth(), textHeight);
		
		return true;
    }
}
