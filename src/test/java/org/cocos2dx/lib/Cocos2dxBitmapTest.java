/*
 * Runs the engine's label-rendering calls with native graphics and inspects what they hand over:
 * pixels, size, opaque margins, measured text size and link metadata, all captured in
 * ShadowCocos2dxBitmap's static fields. Each call overwrites those fields, so every check reads
 * them right after the call it concerns. Where a test must see that nothing was handed on, reset
 * clears the fields first. The plain and html helpers fix most of the long argument list. The
 * received helper rebuilds a Bitmap from the captured pixels, and has and ink scan it. Markup is
 * also parsed straight into spans, which are checked one by one.
 */
package org.cocos2dx.lib;

import static org.cocos2dx.lib.ShadowCocos2dxBitmap.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;

import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The engine's label jobs: the bitmap or size each hands to the native side (the stand-in shadow). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels and text measures
public class Cocos2dxBitmapTest {
    @Before
    public void setUp() {
        // Runs before every test, so each label call below has the application context set.
        Cocos2dxBitmap.setContext(RuntimeEnvironment.getApplication());
    }

    /** Red text, no shadow or stroke: the call the engine makes for a plain label. */
    private static boolean plain(String text, int align, int w, int h, boolean wrap, boolean shrink, int mark) {
        // Fixed arguments are font size 40, colour components 1, 0, 0 (the red the tests look
        // for), and shadow, stroke and html all off. Alignment, box size, wrap, shrink and the
        // direction mark come from the caller.
        return Cocos2dxBitmap.createTextBitmapShadowStroke(text.getBytes(), "sans-serif", 40, 1, 0, 0, align, w, h, 1, 0,
                false, 0, 0, 0, 0, 0, 0, 0, false, 0, 0, 0, 0, 0, wrap, shrink, false, false, mark);
    }

    private static boolean html(String text, int w, boolean meta) {
        // Same call with colour 1, 1, 1 and html on. The last flag but one asks for link metadata
        // in jsonInfo, and a height of 0 lets the text set the height.
        return Cocos2dxBitmap.createTextBitmapShadowStroke(text.getBytes(), "sans-serif", 40, 1, 1, 1, 0x11, w, 0, 1, 0,
                false, 0, 0, 0, 0, 0, 0, 0, false, 0, 0, 0, 0, 0, false, false, true, meta, 0);
    }

    /** The whole bitmap the engine received, margins included. */
    private static Bitmap received() {
        // The captured buffer covers the text plus a margin on each side. The bitmap adds the
        // first and third margins to the width and the second and fourth to the height, so its
        // pixel count matches the buffer.
        Bitmap b = Bitmap.createBitmap(width + opaqueMargins[0] + opaqueMargins[2],
                height + opaqueMargins[1] + opaqueMargins[3], Bitmap.Config.ARGB_8888);
        b.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
        return b;
    }

    /**
     * Compares the full ARGB value exactly, so blended edge pixels never match. Only solid fills
     * of the colour count.
     */
    private static boolean has(Bitmap b, int color) {
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (b.getPixel(x, y) == color) return true;
        return false;
    }

    /** Bounds of the drawn pixels in rows [top, bottom). */
    private static Rect ink(Bitmap b, int top, int bottom) {
        // Starts inverted so drawn pixels pull the edges in. If no pixel in the rows is drawn, it
        // stays inverted, with a negative width.
        Rect r = new Rect(b.getWidth(), b.getHeight(), -1, -1);
        for (int y = top; y < bottom; y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (Color.alpha(b.getPixel(x, y)) != 0) r.union(x, y);
        return r;
    }

    @Test
    public void plainTextBitmap() {
        // 0x11 aligns left and top, and a 0 width and height size the bitmap to the text.
        assertTrue(plain("Hello", 0x11, 0, 0, false, false, 0));
        Bitmap one = received();
        assertTrue(width > 40 && height > 30 && has(one, Color.RED));
        // With no shadow or stroke, all four margins are zero.
        assertArrayEquals(new int[4], opaqueMargins);

        // aligned in the given box: left/top against right/bottom
        plain("Hi", 0x11, 300, 150, false, false, 0);
        Rect leftTop = ink(received(), 0, 150);
        plain("Hi", 0x22, 300, 150, false, false, 0);
        Rect rightBottom = ink(received(), 0, 150);
        assertEquals(300, width);
        assertEquals(150, height);
        // With 0x11 the ink sits near the top-left corner, and with 0x22 near the bottom-right
        // corner of the 300 by 150 box. The thresholds leave room for the blank space around
        // glyphs.
        assertTrue(leftTop.left < 10 && leftTop.top < 30 && rightBottom.right > 290 && rightBottom.bottom > 120);

        // wrapped: may break inside a word, so the first line holds more than "Hi "
        plain("Hi Wonderful", 0x11, one.getWidth() * 2, 0, false, false, 0);
        // The box is twice as wide as the single-word bitmap. The upper half of the result stands
        // in for the first line.
        int firstLine = ink(received(), 0, height / 2).width();
        plain("Hi Wonderful", 0x11, one.getWidth() * 2, 0, true, false, 0);
        // Only the wrap flag differs between the two calls. The gain of more than 20 pixels on the
        // first line comes from where the line breaks.
        assertTrue(ink(received(), 0, height / 2).width() > firstLine + 20);

        // shrunk to fit a height smaller than a line: same box, smaller glyphs
        plain("Hello", 0x11, 0, 20, false, false, 0);
        // This is the reference ink width of unshrunk text, measured in the same 20 rows.
        Rect big = ink(received(), 0, 20);
        plain("Hello", 0x11, 0, 20, false, true, 0);
        assertEquals(20, height);
        // With shrink on, the ink must come in under three quarters of that width while the height
        // stays 20.
        assertTrue(ink(received(), 0, 20).width() < big.width() * 3 / 4);

        // the direction marks of this code are empty byte arrays: a mark changes nothing
        plain("Hello", 0x11, 0, 0, false, false, Cocos2dxBitmap.TEXTDIRECTIONMARK_RLM);
        // sameAs compares size, config and every pixel against the first "Hello" bitmap.
        assertTrue(received().sameAs(one));

        // stroke 2 (blue) and a shadow (green) at dx 3, dy -2 with shrink on: margins left, top, right, bottom
        assertTrue(Cocos2dxBitmap.createTextBitmapShadowStroke("Hello".getBytes(), "sans-serif", 40, 1, 0, 0, 0x11, 0, 0, 1, 0,
                true, 3, -2, 2, 1, 0, 1, 0, true, 0, 0, 1, 2, 0, false, true, false, false, 0));
        // A dx of 3 makes the right margin larger than the left, and a dy of -2 makes the top
        // margin larger than the bottom.
        assertArrayEquals(new int[] {1, 3, 4, 1}, opaqueMargins);
        Bitmap effects = received();
        assertTrue(has(effects, Color.BLUE));
        boolean green = false;
        for (int x = 0; x < effects.getWidth(); x++)
            for (int y = 0; y < effects.getHeight(); y++) {
                int c = effects.getPixel(x, y);
                // Shadow pixels are blended, so any strong green channel with no red or blue
                // counts, not one exact colour.
                green |= Color.green(c) > 100 && Color.red(c) == 0 && Color.blue(c) == 0;
            }
        assertTrue(green);
    }

    @Test
    public void richText() throws Exception {
        String markup = "<font color='#00FF00' size='60' face='serif'>G</font><strike color='red' size='2'>s</strike>"
                + "<outline color='blue' size='6' outer='1'>O</outline><stroke color='yellow' size='1'>k</stroke>"
                + "<shadow color='red' size='2' x='4'>h</shadow><click name='n' param='p' custom='c'>Link</click>"
                + "<replace name='img' width='10'/><b>b</b><font height='3'>t</font>";
        // GlobalAttr's no-argument constructor is reached by reflection, and each parse gets a
        // fresh instance.
        Constructor<Cocos2dxBitmap.GlobalAttr> global = Cocos2dxBitmap.GlobalAttr.class.getDeclaredConstructor();
        global.setAccessible(true);
        SpannableStringBuilder s = Cocos2dxBitmap.createSpannableStringFromHtml(markup, global.newInstance());
        // the replace placeholder and the tag names b, i, u and br are empty strings in this code:
        // <replace> adds no text and no span, <b> is a plain element
        assertEquals("GsOkhLinkbt", s.toString());
        // Indices in "GsOkhLinkbt": G is 0, s is 1, O is 2, k is 3, h is 4, Link is 5 to 8, b is 9
        // and t is 10.
        assertEquals(0xFF00FF00, s.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(60, s.getSpans(0, 1, AbsoluteSizeSpan.class)[0].getSize());
        assertEquals("serif", s.getSpans(0, 1, TypefaceSpan.class)[0].getFamily());
                NewTextEffectSpan strike = s.getSpans(1, 2, NewTextEffectSpan.class)[0];
        assertTrue(strike.mIsStrike && strike.mStrike_color == Color.RED && strike.mStrike_size == 2);
        OutlineSpan outline = s.getSpans(2, 3, OutlineSpan.class)[0];
        // outer='1' sets the Outer type, and the size comes through getOutlineSize.
        assertTrue(outline.mOutline_color == Color.BLUE && outline.getOutlineSize() == 6
                && outline.mOutlineType == OutlineSpan.OutlineType.Outer);
        NewTextEffectSpan stroke = s.getSpans(3, 4, NewTextEffectSpan.class)[0];
        assertTrue(stroke.mIsStroke && stroke.mStroke_color == Color.YELLOW && stroke.mStroke_size == 1);
        // shadow x and y are read from an attribute named "" here, so they stay 0
        NewTextEffectSpan shadow = s.getSpans(4, 5, NewTextEffectSpan.class)[0];
        assertTrue(shadow.getIsShadow() && shadow.mShadow_color == Color.RED && shadow.getShadowSize() == 2
                && shadow.getShadowX() == 0);
        // The click element's span covers all four letters of "Link", with name, param and custom
        // kept as given.
        CustomClickableSpan click = s.getSpans(5, 9, CustomClickableSpan.class)[0];
        assertEquals(Arrays.asList("n", "p", "c"), Arrays.asList(click.getName(), click.getParam(), click.getCustom()));
        // Nothing of any type is attached to index 9.
        assertEquals(0, s.getSpans(9, 10, Object.class).length);
        // height='3' on a font element becomes a HeightSpan holding 3.
        assertEquals(3, s.getSpans(10, 11, HeightSpan.class)[0].height);

        assertTrue(html(markup, 0, true));
        Bitmap b = received();
        // Green comes from the font element and blue from the outline. White is the helper's base
        // colour on the untagged letters.
        assertTrue(has(b, 0xFF00FF00) && has(b, Color.BLUE) && has(b, Color.WHITE));
        // jsonInfo is a JSON array, and its first entry describes the click element.
        JSONObject link = new JSONArray(jsonInfo).getJSONObject(0);
        JSONObject rect = link.getJSONObject("rect");
        assertEquals(Cocos2dxBitmap.TextMetaType.LINK, link.getInt("metatype"));
        assertEquals("n p c", link.getString("name") + " " + link.getString("param") + " " + link.getString("custom"));
        // The rect lies inside the bitmap, and its bottom is numerically below its top, so its y
        // grows upward. That is why top may reach height.
        assertTrue(0 < rect.getInt("left") && rect.getInt("left") < rect.getInt("right") && rect.getInt("right") < width
                && rect.getInt("bottom") < rect.getInt("top") && rect.getInt("top") <= height);
        html("<click name='n'>Link</click>", 0, false);
        // With the meta flag off, jsonInfo is the empty string, not null.
        assertEquals("", jsonInfo);

        // markup that does not parse becomes empty text: nothing is drawn or handed on
        assertEquals(0, Cocos2dxBitmap.createSpannableStringFromHtml("<font>x", global.newInstance()).length());
        // Cleared so the null check below sees only what this failing call leaves.
        ShadowCocos2dxBitmap.reset();
        assertFalse(html("<font>x", 0, true));
        // A label that fails hands on no pixels at all.
        assertNull(pixels);
    }

    @Test
    public void effectColours() {
        // the label's stroke (blue, 4) shows around the red html text
        assertTrue(Cocos2dxBitmap.createTextBitmapShadowStroke("Hello".getBytes(), "sans-serif", 40, 1, 0, 0, 0x11, 0, 0, 1, 0,
                false, 0, 0, 0, 0, 0, 0, 0, true, 0, 0, 1, 4, 0, false, false, true, false, 0));
        assertTrue(has(received(), Color.BLUE));
        // a green shadow at opacity 0.5, plain and html: no pixel outside the red text is more than half opaque
        for (boolean html : new boolean[] {false, true}) {
            // Shadow offset is 4,4 with opacity 0.5, run once as plain text and once as html.
            Cocos2dxBitmap.createTextBitmapShadowStroke("Hello".getBytes(), "sans-serif", 40, 1, 0, 0, 0x11, 0, 0, 1, 0,
                    true, 4, 4, 1, 0.5f, 0, 1, 0, false, 0, 0, 0, 0, 0, false, false, html, false, 0);
            Bitmap b = received();
            int alpha = 0;
            for (int y = 0; y < b.getHeight(); y++)
                for (int x = 0; x < b.getWidth(); x++)
                    if (Color.red(b.getPixel(x, y)) == 0) alpha = Math.max(alpha, Color.alpha(b.getPixel(x, y)));
            assertTrue(alpha > 60 && alpha < 130);
        }

        // the spans' stroke is drawn in its own colour, not the font colour
        html("<stroke color='blue' size='4'>Hello</stroke>", 0, false);
        assertTrue(has(received(), Color.BLUE));
        HashMap<String, String> attrs = new HashMap<String, String>();
        // Keys with empty values switch an effect on, and its colour and size come from the
        // stroke_ keys.
        attrs.put("stroke", "");
        attrs.put("stroke_color", "blue");
        attrs.put("stroke_size", "4");
        Bitmap b = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        new TextEffectSpan(attrs).draw(new Canvas(b), "Hi", 0, 2, 5, 0, 45, 60, Cocos2dxBitmap.newPaint("sans-serif", 40));
        assertTrue(has(b, Color.BLUE));
        attrs.put("shadow", ""); // also with a shadow
        // Cleared so any blue found next comes from the second draw alone.
        b.eraseColor(0);
        new TextEffectSpan(attrs).draw(new Canvas(b), "Hi", 0, 2, 5, 0, 45, 60, Cocos2dxBitmap.newPaint("sans-serif", 40));
        assertTrue(has(b, Color.BLUE));
        // bold and italic are drawn as they are measured
        attrs.put("b", "");
        attrs.put("i", "");
        TextPaint drawn = new TextPaint(), measured = new TextPaint();
        NewTextEffectSpan.create(attrs).updateDrawState(drawn);
        NewTextEffectSpan.create(attrs).updateMeasureState(measured);
        // The typeface and skew set for drawing must equal those set for measuring, or measured
        // widths would not fit the drawn glyphs.
        assertEquals(measured.getTypeface(), drawn.getTypeface());
        assertEquals(measured.getTextSkewX(), drawn.getTextSkewX(), 0);
    }

    @Test
    public void plainTextLimits() {
        // a negative width takes the text's own width, as 0 does
        plain("Hello", 0x11, 0, 0, false, false, 0);
        int w = width;
        assertTrue(plain("Hello", 0x11, -1, 0, false, false, 0));
        // -1 gives the same width as 0.
        assertEquals(w, width);
        // a width below one character: one character a line (the count stops an endless loop)
        final int[] measures = {0};
        Paint counting = new Paint() {
            @Override
            public float measureText(String text, int start, int end) {
                // The hundredth measure fails the test instead of letting the split spin.
                assertTrue(++measures[0] < 100);
                return super.measureText(text, start, end);
            }
        };
        // A width of 1 is narrower than any glyph, yet each character still lands on its own line.
        assertEquals(Arrays.asList("W", "W"), OldCocos2dxBitmap.divideStringWithMaxWidth("WW", 1, counting));
        // the size whose "SghMNy" first comes within 2 pixels of the height
        int size = OldCocos2dxBitmap.getFontSizeAccordingHeight(30);
        Paint p = new Paint();
        Rect r = new Rect();
        p.setTextSize(size - 1);
        p.getTextBounds("SghMNy", 0, 6, r);
        // One size smaller must still miss by more than 2 pixels, so no smaller size would already
        // fit.
        assertTrue(30 - r.height() > 2);
        p.setTextSize(size);
        p.getTextBounds("SghMNy", 0, 6, r);
        assertTrue(30 - r.height() <= 2);
    }

    @Test
    public void measuring() {
        // The measure call takes the text, font and box arguments without colours or effects, and
        // writes its result to textSize.
        assertTrue(Cocos2dxBitmap.calculateTextWidthHeight("Hello".getBytes(), "sans-serif", 40, 0x11, 0, 0, 1, 0, false, false, 0));
        plain("Hello", 0x11, 0, 0, false, false, 0);
        // The measured size equals the size the plain render produces for the same text.
        assertArrayEquals(new int[] {width, height}, textSize);

        byte[] big = "<font size='60'>Hello</font>".getBytes();
        assertTrue(Cocos2dxBitmap.calculateTextWidthHeight(big, "sans-serif", 40, 0x11, 0, 0, 1, 0, false, true, 0));
        // The markup's size 60 outweighs the base size of 40, so the html measure is larger in
        // both dimensions.
        assertTrue(textSize[0] > width && textSize[1] > height);
        Cocos2dxBitmap.calculateTextWidthHeight(big, "sans-serif", 40, 0x11, 400, 100, 1, 0, false, true, 0);
        // When a 400 by 100 box is given, the box itself is reported even though the text would be
        // smaller.
        assertArrayEquals(new int[] {400, 100}, textSize);

        ShadowCocos2dxBitmap.reset();
        // Empty html text returns false and, after reset, leaves textSize null.
        assertFalse(Cocos2dxBitmap.calculateTextWidthHeight(new byte[0], "sans-serif", 40, 0x11, 0, 0, 1, 0, false, true, 0));
        assertNull(textSize);
        // html off has no such check: empty text reports a zero width
        assertTrue(Cocos2dxBitmap.calculateTextWidthHeight(new byte[0], "sans-serif", 40, 0x11, 0, 0, 1, 0, false, false, 0));
        assertEquals(0, textSize[0]);
    }

    @Test
    public void colourAndAttributeRules() {
        // orange maps to 255, 128, 0 at full opacity.
        assertEquals(Color.rgb(0xFF, 0x80, 0), (int) AttrHelper.getColorFromString("orange"));
        assertEquals(0xFF112233, (int) AttrHelper.getColorFromString("#112233"));
        // names are case-sensitive; only #RRGGBB is parsed; the rest is black
        assertEquals(Color.BLACK, (int) AttrHelper.getColorFromString("darkgray"));
        assertEquals(Color.BLACK, (int) AttrHelper.getColorFromString("#F80"));
        // A # with six characters that are not hex digits throws instead of falling back to black.
        assertThrows(IllegalArgumentException.class, () -> AttrHelper.getColorFromString("#GG0000"));
        // the markup's colours: a fresh span each time, same rules
        ForegroundColorSpan red = Cocos2dxBitmap.getColorFromString("red");
        assertTrue(red != Cocos2dxBitmap.getColorFromString("red") && red.getForegroundColor() == Color.RED);
        assertEquals(0xFF112233, Cocos2dxBitmap.getColorFromString("#112233").getForegroundColor());
        // An unknown name gives a black span, as it does for AttrHelper.
        assertEquals(Color.BLACK, Cocos2dxBitmap.getColorFromString("teal").getForegroundColor());

        // an effect is on by the key alone; inner then outer gives Outer
        HashMap<String, String> attrs = new HashMap<String, String>();
        attrs.put("outline", "");
        attrs.put("outline_inner", "true");
        // With only the inner key set, the type is Inner.
        assertEquals(OutlineSpan.OutlineType.Inner, OutlineSpan.create(attrs).mOutlineType);
        attrs.put("outline_outer", "true");
        assertEquals(OutlineSpan.OutlineType.Outer, OutlineSpan.create(attrs).mOutlineType);
        // a size that is no number stops the label
        assertThrows(NumberFormatException.class, () -> html("<stroke size='thin'>x</stroke>", 0, false));
        assertThrows(NumberFormatException.class, () -> html("<font size='big'>x</font>", 0, false));

        // plain text: empty becomes one space, an empty line gets a space
        assertEquals(" ", OldCocos2dxBitmap.refactorString(""));
        // In "\na\n\nb", the empty first line and the empty line between a and b each get a space.
        assertEquals(" \na\n \nb", OldCocos2dxBitmap.refactorString("\na\n\nb"));
    }
}
