/*
 * Turns an HTML-like markup string into a styled Android text layout, draws it into an ARGB_8888
 * bitmap, and hands the pixels plus optional hit-area metadata to native code through
 * nativeInitBitmapDC. Markup is parsed with the JDK DOM parser; addHtmlNode flattens it into a
 * list of HtmlNode runs that inherit their parent's attributes. createSpannableStringFromNode
 * turns each run's attributes into CharacterStyle spans, and the runs are concatenated into one
 * SpannableStringBuilder. The HTML measuring path (calculateTextWidthHeightHtml) reports a size
 * through nativeInitTextSize, while createTextBitmapShadowStroke renders; both forward non-HTML
 * requests to OldCocos2dxBitmap. Shared static state is the Context used by newPaint to load
 * fonts, the named-colour table, and the direction-mark byte table.
 */
package org.cocos2dx.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Cocos2dxBitmap {
    /**
     * Decoded as UTF-8 in the static initializer into string_place_holder, which becomes the text
     * of every replace node so that node produces a run carrying the replace span.
     */
    public static byte[] byte_place_holder = {};
    public static String string_place_holder;
    /**
     * Horizontal codes are matched against the low four bits of the packed alignment argument; any
     * other value leaves the layout at ALIGN_NORMAL.
     */
    public static final int HORIZONTALALIGN_LEFT = 1;
    public static final int HORIZONTALALIGN_RIGHT = 2;
    public static final int HORIZONTALALIGN_CENTER = 3;

    /**
     * Vertical codes are matched against bits four to seven of the packed alignment, e.g. 0x31
     * means vertical 3 (center) and horizontal 1 (left); other values keep the text at the top.
     */
    public static final int VERTICALALIGN_TOP = 1;
    public static final int VERTICALALIGN_BOTTOM = 2;
    public static final int VERTICALALIGN_CENTER = 3;

    /**
     * Written by setContext and read by newPaint when loading a typeface through
     * Cocos2dxTypefaces.
     */
    public static Context sContext;

    /**
     * Codes passed as textDirectionMark; they are keys into s_textDirectionMarkBytes, which
     * supplies the bytes prepended to the text.
     */
    public static final int TEXTDIRECTIONMARK_NONE = 0;
    public static final int TEXTDIRECTIONMARK_LRM = 1;
    public static final int TEXTDIRECTIONMARK_RLM = 2;
    public static final int TEXTDIRECTIONMARK_ALM = 3;
    /**
     * Lookup table for the prepend helpers; a code that is absent or maps to null makes them
     * return their input unchanged.
     */
    public static final HashMap<Integer, byte[]> s_textDirectionMarkBytes = new HashMap<Integer, byte[]>() ;
    static {
        // NONE maps to null, so both prepend methods would skip it even without their explicit
        // NONE check.
        s_textDirectionMarkBytes.put(TEXTDIRECTIONMARK_NONE, null);
        s_textDirectionMarkBytes.put(TEXTDIRECTIONMARK_LRM, new byte[] {});
        s_textDirectionMarkBytes.put(TEXTDIRECTIONMARK_RLM, new byte[] {});
        s_textDirectionMarkBytes.put(TEXTDIRECTIONMARK_ALM, new byte[] {});
        // UTF-8 is a charset every Java platform must support, so the catch is not expected to
        // run; if it did, string_place_holder would stay null.
        try {
            string_place_holder = new String(byte_place_holder, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the HTML path and the delegated OldCocos2dxBitmap path on the same Context, so fonts
     * resolve the same way in both.
     */
    public static void setContext(final Context pContext) {
        sContext = pContext;
        // forward the context.
        OldCocos2dxBitmap.setContext(pContext);
    }

    /**
     * Receives the content size (bitmap size minus the padding on each side), the four padding
     * amounts, the raw pixel bytes, and the JSON hit-area string, which may be empty.
     */
    public static native void nativeInitBitmapDC(final int pWidth,
            final int pHeight,  final int opaquePixelLeft,  final int opaquePixelTop,
            final int opaquePixelRight,  final int opaquePixelBottom,
            final byte[] pPixels, final String jsonInfo);

    /**
     * Receives the size computed by calculateTextWidthHeightHtml; it is called only when both
     * values are non-zero.
     */
    public static native void nativeInitTextSize(final int width, final int height);

    /**
     * Copies the bitmap's pixels into a new byte array sized at four bytes per pixel, which
     * matches the ARGB_8888 bitmaps created in this class; e.g. 100×20 pixels gives 8000 bytes. A
     * null bitmap yields null.
     */
    public static byte[] getPixels(final Bitmap pBitmap) {
        if (pBitmap != null) {
            /*
             * Create a new buffer.
             */
            final int bytes = pBitmap.getWidth() * pBitmap.getHeight() * 4;
            final byte[] pixels = new byte[bytes];
            // The buffer wraps the returned array, so copyPixelsToBuffer writes straight into it
            // and no extra copy is made.
            final ByteBuffer buf = ByteBuffer.wrap(pixels);
            buf.order(ByteOrder.nativeOrder());
            pBitmap.copyPixelsToBuffer(buf);
            return pixels;
        }
        return null ;
    }

    /**
     * Reads the bitmap's pixels and passes the inner content size to native code. For example, a
     * 110-pixel-wide bitmap with left padding 3 and right padding 7 reports width 100. With a null
     * bitmap it returns without calling native code.
     */
    public static void initNativeObject(final Bitmap bitmap, final int opaquePixelLeft,
            final int opaquePixelTop , final int opaquePixelRight, final int opaquePixelBottom, final String jsonInfo) {
        final byte[] pixels = getPixels(bitmap);
        if (pixels == null) {
            return;
        }
        nativeInitBitmapDC(bitmap.getWidth()-opaquePixelLeft-opaquePixelRight, bitmap.getHeight()-opaquePixelTop-opaquePixelBottom, opaquePixelLeft, opaquePixelTop, opaquePixelRight, opaquePixelBottom, pixels, jsonInfo);
    }

    /**
     * Values stored in TextMetaInfo.metatype; handleRectWithLayout assigns IMG for replace spans
     * and LINK for clickable spans.
     */
    public class TextMetaType {
        public static final int TEXT = 0;
        public static final int IMG  = 1;
        public static final int LINK = 2;
    }

    /**
     * These names serve both as keys in HtmlNode.htmlAttributes and as keys in the per-run
     * CharacterStyle map. Each key holds one span, so putting a second span under the same key
     * replaces the first.
     */
    public static String a_font_color = "font_color";
    public static String a_font_size = "font_size";
    public static String a_font_face = "font_face";
    public static String a_line_height = "font_line_height";
    public static String a_b = "";
    public static String a_i = "";
    public static String a_u = "";
    public static String a_strike = "strike";
    public static String a_strike_color = "strike_color";
    public static String a_strike_size = "strike_size";
    public static String a_shadow = "shadow";
    public static String a_shadow_size = "shadow_size";
    public static String a_shadow_color = "shadow_color";
    public static String a_shadow_x = "shadow_x";
    public static String a_shadow_y = "shadow_y";
    public static String a_click = "click";
    public static String a_name = "name";
    public static String a_param = "param";
    public static String a_custom = "custom";
    public static String a_outline = "outline";
    public static String a_outline_color = "outline_color";
    public static String a_outline_size = "outline_size";
    public static String a_outline_inner = "outline_inner";
    public static String a_outline_outer = "outline_outer";
    public static String a_stroke = "stroke";
    public static String a_stroke_color = "stroke_color";
    public static String a_stroke_size = "stroke_size";
    public static String a_replace = "replace";
    public static String a_width = "width";
    public static String a_height = "height";
    public static String a_offsety = "offsety";
    public static String a_scale = "scale";
    public static String a_offsetcx = "";
    public static String a_offsetcy = "offsetcy";
    public static String a_other_efect = "other_effect";

    /**
     * Holds the base style map that createDefaultAttributes copies for every run; the callers here
     * pass a freshly constructed instance, so the base map starts empty.
     */
    public static class GlobalAttr {
        public HashMap<String, CharacterStyle> charStyles;

        private GlobalAttr() {
            charStyles = new HashMap<String, CharacterStyle>();
        }
    }

    /**
     * One entry per DOM element or text node, in document order. The attribute map is copied from
     * the parent at creation, so nested tags accumulate styles and a text node carries every style
     * of its enclosing elements.
     */
    public static class HtmlNode {
        public HashMap<String, String> htmlAttributes;
        public String text;
        public HtmlNode parentNode;

        private HtmlNode() {
            htmlAttributes = new HashMap<String, String>();
        }
    }

    /**
     * One hit area produced by handleRectWithLayout and serialized with Gson into the JSON handed
     * to native code. Its rect uses the flipped vertical coordinates computed there, so top is
     * numerically larger than bottom.
     */
    public static class TextMetaInfo {
        public Rect rect;
        public String name;
        public int metatype;
        public String param;
        public String custom;

        public float scale;
        public int offsetcx;
        public int offsetcy;

        public TextMetaInfo(Rect r, String name, int metatype, String param, String custom, float scale, int offsetcx, int offsetcy) {
            this.rect = r;
            this.name = name;
            this.metatype = metatype;
            this.param = param;
            this.custom = custom;

            this.scale = scale;
            this.offsetcx = offsetcx;
            this.offsetcy = offsetcy;
        }

        /**
         * Used for LINK entries; scale and both offsets are zero because they apply only to
         * replace images.
         */
        public TextMetaInfo(Rect r, String name, int type, String param, String custom) {
            this.rect = r;
            this.name = name;
            this.metatype = type;
            this.param = param;
            this.custom = custom;

            this.scale = 0.0f;
            this.offsetcx = 0;
            this.offsetcy = 0;
        }
    }

    /**
     * Shallow copy: the returned map is new, but it holds the same CharacterStyle objects. A null
     * input returns null.
     */
    public static HashMap<String, CharacterStyle> cloneAttributes
    (HashMap<String, CharacterStyle> charStyles) {
        if (charStyles == null) {
            return null;
        }
        return (HashMap<String, CharacterStyle>)charStyles.clone();
    }

    /**
     * Returns a copy so that the puts made for one run never alter globalAttr.charStyles or leak
     * into the next run.
     */
    public static HashMap<String, CharacterStyle> createDefaultAttributes
    (GlobalAttr globalAttr) {
        HashMap<String, CharacterStyle> defaultAttrs = cloneAttributes(globalAttr.charStyles);
        return defaultAttrs;
    }

    /**
     * Applies every span in the map across the whole run text and discards the key names; the keys
     * only decided which span replaced which. HashMap iteration order is unspecified, so the order
     * in which spans are attached is unspecified too.
     */
    public static SpannableStringBuilder createSpannableStringFromAttributes
    (String text, HashMap<String, CharacterStyle> charStyles) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
        Iterator<Map.Entry<String, CharacterStyle>> it = charStyles.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, CharacterStyle> entry = it.next();
            stringBuilder.setSpan(entry.getValue(),
                    0, stringBuilder.length(), Spanned.SPAN_MARK_MARK);
        }
        return stringBuilder;
    }

    /**
     * Parses the markup and builds one SpannableStringBuilder from its text runs. Any of the four
     * caught failures returns an empty builder instead of throwing; only the
     * ParserConfigurationException case is not printed.
     */
    public static SpannableStringBuilder createSpannableStringFromHtml
    (String htmlStr, GlobalAttr globalAttr) {
        Document doc;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // XML requires a single root element, while the markup may be bare text or several
            // sibling tags, e.g. "a<font color=\"red\">b</font>". Wrapping in root makes both
            // parse.
            htmlStr = "<root>" + htmlStr + "</root>";
            doc = db.parse(new InputSource(new StringReader(htmlStr)));
        } catch (ParserConfigurationException e) {
            return  new SpannableStringBuilder("");
        } catch (SAXException e) {
            e.printStackTrace();
            return  new SpannableStringBuilder("");
        } catch (IOException e) {
            e.printStackTrace();
            return  new SpannableStringBuilder("");
        } catch (DOMException e) {
            e.printStackTrace();
            return  new SpannableStringBuilder("");
        }

        // Runs are appended in the pre-order produced by addHtmlNode. Element nodes carry no text
        // of their own, so only text nodes, replace nodes and newline nodes with non-empty text
        // add characters.
        ArrayList<HtmlNode> nodeList = new ArrayList<HtmlNode>();
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        // The synthetic root element matches none of the tag branches, so it only recurses and
        // passes an empty attribute map to its children.
        addHtmlNode(nodeList, doc.getDocumentElement(), null);
        for (HtmlNode node : nodeList) {
            if (node.text != null && node.text.length() > 0) {
                stringBuilder.append(createSpannableStringFromNode(node, globalAttr));
            }
        }
        return stringBuilder;
    }

    /**
     * Appends a node for each element or text node, then recurses into an element's children with
     * the new node as parent. Other DOM node types are skipped together with their subtrees. The
     * node is added before its children, which preserves document order.
     */
    public static void addHtmlNode(ArrayList<HtmlNode> nodeList, Node node, HtmlNode parentNode) {
        if (node.getNodeType() != Node.ELEMENT_NODE && node.getNodeType() != Node.TEXT_NODE) {
            return;
        }

        HtmlNode newNode = new HtmlNode();
        nodeList.add(newNode);
        if (parentNode != null) {
            // Copying the parent's map keeps a child's additions from reaching its siblings. For
            // example, in <font color="red">a<strike>b</strike>c</font>, run b is red and struck,
            // and run c is only red.
            newNode.htmlAttributes = (HashMap<String, String>)parentNode.htmlAttributes.clone();
            newNode.parentNode = parentNode;
        }
        // A text node has no children, so its content is recorded and the recursion stops here.
        if (node.getNodeType() == Node.TEXT_NODE) {
            newNode.text = node.getTextContent();
            return;
        } else {
            Element element = (Element)node;
            if (element == null) {
                return;
            }

            // An element with a tag matching this name contributes only a newline run, and its
            // children are not visited.
            if (element.getTagName().equals("")) {
                newNode.text = "\n";
                return;
            }

            // DOM getAttribute returns an empty string for an absent attribute, so the isEmpty
            // checks filter missing attributes. Values stay strings until
            // createSpannableStringFromNode parses them.
            if (element.getTagName().equals("font")) {
                String color = element.getAttribute("color");
                if (color != null && !color.isEmpty()) {
                    newNode.htmlAttributes.put(a_font_color, color);
                }
                String size = element.getAttribute("size");
                if (size != null && !size.isEmpty()) {
                    newNode.htmlAttributes.put(a_font_size, size);
                }
                String face = element.getAttribute("face");
                if (face != null && !face.isEmpty()) {
                    newNode.htmlAttributes.put(a_font_face, face);
                }
                String height = element.getAttribute("height");
                if (height != null && !height.isEmpty()) {
                    newNode.htmlAttributes.put(a_line_height, height);
                }
            } else if (element.getTagName().equals("strike")) {
                newNode.htmlAttributes.put(a_strike, "true");

                String color = element.getAttribute("color");
                if (color != null && !color.isEmpty()) {
                    newNode.htmlAttributes.put(a_strike_color, color);
                }
                String size = element.getAttribute("size");
                if (size != null && !size.isEmpty()) {
                    newNode.htmlAttributes.put(a_strike_size, size);
                }
            } else if (element.getTagName().equals("outline")) {
                newNode.htmlAttributes.put(a_outline, "true");

                String color = element.getAttribute("color");
                if (color != null && !color.isEmpty()) {
                    newNode.htmlAttributes.put(a_outline_color, color);
                }
                String size = element.getAttribute("size");
                if (size != null && !size.isEmpty()) {
                    newNode.htmlAttributes.put(a_outline_size, size);
                }
                String inner = element.getAttribute("inner");
                if (inner != null && !inner.isEmpty()) {
                    newNode.htmlAttributes.put(a_outline_inner, "true");
                }
                String outer = element.getAttribute("outer");
                if (outer != null && !outer.isEmpty()) {
                    newNode.htmlAttributes.put(a_outline_outer, "true");
                }
            } else if (element.getTagName().equals("stroke")) {
                newNode.htmlAttributes.put(a_stroke, "true");

                String color = element.getAttribute("color");
                if (color != null && !color.isEmpty()) {
                    newNode.htmlAttributes.put(a_stroke_color, color);
                }
                String size = element.getAttribute("size");
                if (size != null && !size.isEmpty()) {
                    newNode.htmlAttributes.put(a_stroke_size, size);
                }
            } else if (element.getTagName().equals("shadow")) {
                newNode.htmlAttributes.put(a_shadow, "true");

                String color = element.getAttribute("color");
                if (color != null && !color.isEmpty()) {
                    newNode.htmlAttributes.put(a_shadow_color, color);
                }
                String size = element.getAttribute("size");
                if (size != null && !size.isEmpty()) {
                    newNode.htmlAttributes.put(a_shadow_size, size);
                }
                String x = element.getAttribute("");
                if (x != null && !x.isEmpty()) {
                    newNode.htmlAttributes.put(a_shadow_x, x);
                }
                String y = element.getAttribute("");
                if (y != null && !y.isEmpty()) {
                    newNode.htmlAttributes.put(a_shadow_y, y);
                }
            } else if (element.getTagName().equals("")) {
                newNode.htmlAttributes.put(a_b, "true");
            } else if (element.getTagName().equals("")) {
                newNode.htmlAttributes.put(a_i, "true");
            } else if (element.getTagName().equals("")) {
                newNode.htmlAttributes.put(a_u, "true");
            } else if (element.getTagName().equals("click")) {
                newNode.htmlAttributes.put(a_click, "true");

                String name = element.getAttribute("name");
                if (name != null && !name.isEmpty()) {
                    newNode.htmlAttributes.put(a_name, name);
                }
                String param = element.getAttribute("param");
                if (param != null && !param.isEmpty()) {
                    newNode.htmlAttributes.put(a_param, param);
                }
                String custom = element.getAttribute("custom");
                if (custom != null && !custom.isEmpty()) {
                    newNode.htmlAttributes.put(a_custom, custom);
                }
            } else if (element.getTagName().equals("replace")) {
                newNode.htmlAttributes.put(a_replace, "true");

                String name = element.getAttribute("name");
                if (name != null && !name.isEmpty()) {
                    newNode.htmlAttributes.put(a_name, name);
                }
                String param = element.getAttribute("param");
                if (param != null && !param.isEmpty()) {
                    newNode.htmlAttributes.put(a_param, param);
                }
                String custom = element.getAttribute("custom");
                if (custom != null && !custom.isEmpty()) {
                    newNode.htmlAttributes.put(a_custom, custom);
                }
                String width = element.getAttribute("width");
                if (width != null && !width.isEmpty()) {
                    newNode.htmlAttributes.put(a_width, width);
                }
                String height = element.getAttribute("height");
                if (height != null && !height.isEmpty()) {
                    newNode.htmlAttributes.put(a_height, height);
                }
                String offsety = element.getAttribute("offsety");
                if (offsety != null && !offsety.isEmpty()) {
                    newNode.htmlAttributes.put(a_offsety, offsety);
                }
                String scale = element.getAttribute("scale");
                if (scale != null && !scale.isEmpty()) {
                    newNode.htmlAttributes.put(a_scale, scale);
                }
                String offsetcx = element.getAttribute("");
                if (offsetcx != null && !offsetcx.isEmpty()) {
                    newNode.htmlAttributes.put(a_offsetcx, offsetcx);
                }
                String offsetcy = element.getAttribute("offsetcy");
                if (offsetcy != null && !offsetcy.isEmpty()) {
                    newNode.htmlAttributes.put(a_offsetcy, offsetcy);
                }
                newNode.text = string_place_holder;

                // Returning here means children of a replace element are never visited, so any
                // text inside it is dropped.
                return;
            }

            // Unknown tags fall through to this loop, so their children still inherit the parent's
            // attributes unchanged.
            NodeList childNodes = element.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node child = childNodes.item(i);
                addHtmlNode(nodeList, child, newNode);
            }
        }
    }

    /**
     * Builds the styled text for one run. It starts from a copy of the global styles, turns each
     * recognised attribute string into a span stored under the same key, and applies them all to
     * node.text. Numeric attributes are parsed with Integer.parseInt or Float.parseFloat, so a
     * non-numeric value throws NumberFormatException, which is not caught here. The caller passes
     * only nodes with non-empty text.
     */
    public static SpannableStringBuilder createSpannableStringFromNode
    (HtmlNode node, GlobalAttr globalAttr) {
        HashMap<String, CharacterStyle> defaultAttrs = createDefaultAttributes(globalAttr);

        boolean isBold = node.htmlAttributes.get(a_b) != null;
        boolean hasSize = false;
        // The size is an integer that AbsoluteSizeSpan takes as pixels, e.g. size="24" gives
        // 24-pixel text.
        String size = node.htmlAttributes.get(a_font_size);
        int sizei = 0;
        if (size != null) {
            hasSize = true;
            sizei = Integer.parseInt(size);
        }
        boolean hasFace = false;
        String face = node.htmlAttributes.get(a_font_face);
        if (face != null && !face.isEmpty()) {
            hasFace = true;
        }

        String height = node.htmlAttributes.get(a_line_height);
        if (height != null && !height.isEmpty()) {
            // The line-height value is passed to HeightSpan as a parsed integer.
            defaultAttrs.put(a_line_height, new HeightSpan(Integer.parseInt(height)));
        }

        if (isBold) {
            defaultAttrs.put(a_b, new StyleSpan(Typeface.BOLD));
        }
        if (hasSize) {
            defaultAttrs.put(a_font_size, new AbsoluteSizeSpan(sizei));
        }

        if (hasFace) {
            defaultAttrs.put(a_font_face, new TypefaceSpan(face));
        }

        String color = node.htmlAttributes.get(a_font_color);
        if (color != null && !color.isEmpty()) {
            // Named colours and #RRGGBB strings are resolved by getColorFromString; anything else
            // ends up black.
            ForegroundColorSpan span = getColorFromString(color);
            defaultAttrs.put(a_font_color, span);
        }

        if (node.htmlAttributes.get(a_i) != null) {
            defaultAttrs.put(a_i, new StyleSpan(Typeface.ITALIC));
        }
        if (node.htmlAttributes.get(a_u) != null) {
            defaultAttrs.put(a_u, new UnderlineSpan());
        }

        if (node.htmlAttributes.get(a_click) != null) {
            // onClick is empty, so Android touch handling does nothing with this span. It only
            // carries name, param and custom so that handleRectWithLayout can report where the
            // link was laid out.
            defaultAttrs.put(a_click, new CustomClickableSpan(node.htmlAttributes.get(a_name), 
                        node.htmlAttributes.get(a_param), node.htmlAttributes.get(a_custom)) {
                @Override
                public void onClick(View widget) {
                }
            });
        }


        if (node.htmlAttributes.get(a_replace) != null) {
            String rplwidth = node.htmlAttributes.get(a_width);
            int iwidth = rplwidth != null ? Integer.parseInt(rplwidth) : 20;

            String rplheight = node.htmlAttributes.get(a_height);
            int iheight = rplheight != null ? Integer.parseInt(rplheight) : 20;

            String rploffsety = node.htmlAttributes.get(a_offsety);
            int ioffsety = rploffsety != null ? Integer.parseInt(rploffsety) : 0;

            String rplscale = node.htmlAttributes.get(a_scale);
            float fscale = rplscale !=null ?Float.parseFloat(rplscale) : 0.0f; 

            String rploffsetcx = node.htmlAttributes.get(a_offsetcx);
            int iOffsetcx = rploffsetcx != null ? Integer.parseInt(rploffsetcx) : 0;

            String rploffsetcy = node.htmlAttributes.get(a_offsetcy);
            int iOffsetcy = rploffsetcy != null ? Integer.parseInt(rploffsetcy) : 0;

            CustomReplaceSpan span = new CustomReplaceSpan(iwidth, iheight, ioffsety, fscale, iOffsetcx, iOffsetcy,
                    node.htmlAttributes.get(a_name), node.htmlAttributes.get(a_param), node.htmlAttributes.get(a_custom));
            defaultAttrs.put(a_replace, span);
        }
        
        
        boolean isStrike = node.htmlAttributes.get(a_strike) != null;
        boolean isOutline = node.htmlAttributes.get(a_outline) != null;
        boolean isStroke = node.htmlAttributes.get(a_stroke) != null;
        boolean isShadow = node.htmlAttributes.get(a_shadow) != null;

        // Outline and the other effects share one key, so a run with both outline and shadow gets
        // only the OutlineSpan.
        if (isOutline) {
            defaultAttrs.put(a_other_efect, OutlineSpan.create(node.htmlAttributes));
        } else if (isStrike || isStroke || isShadow) {
            defaultAttrs.put(a_other_efect, NewTextEffectSpan.create(node.htmlAttributes));
        }

        return createSpannableStringFromAttributes(node.text, defaultAttrs);
    }

    /**
     * Resolves a colour name or #RRGGBB string to a new ForegroundColorSpan. Names are looked up
     * first and are case-sensitive.
     */
    public static ForegroundColorSpan getColorFromString(String color) {
        ForegroundColorSpan span = s_Colors.get(color);
        if (span != null) {
            // a span object can only be attached to one range, so hand out a copy
            return new ForegroundColorSpan(span.getForegroundColor());
        }
        // Only seven-character strings starting with '#' are parsed, e.g. "#ff0000" gives red
        // while "#f00" or "purple" falls back to black. Color.parseColor throws
        // IllegalArgumentException on non-hex digits such as "#gggggg".
        if (color.length() == 7 && color.charAt(0) =='#') {
            return new ForegroundColorSpan(Color.parseColor(color));
        } else {
            return new ForegroundColorSpan(s_Colors.get("black").getForegroundColor());
        }
    }

    /**
     * Named colours accepted in the font tag's color attribute, keyed exactly as written (e.g.
     * "darkGray"); orange is defined as RGB 255,128,0.
     */
    public static final HashMap<String, ForegroundColorSpan> s_Colors;
    static {
        s_Colors = new HashMap<String, ForegroundColorSpan>();
        s_Colors.put("black", new ForegroundColorSpan(Color.BLACK));
        s_Colors.put("darkGray", new ForegroundColorSpan(Color.DKGRAY));
        s_Colors.put("lightGray", new ForegroundColorSpan(Color.LTGRAY));
        s_Colors.put("white", new ForegroundColorSpan(Color.WHITE));
        s_Colors.put("gray", new ForegroundColorSpan(Color.GRAY));
        s_Colors.put("red", new ForegroundColorSpan(Color.RED));
        s_Colors.put("green", new ForegroundColorSpan(Color.GREEN));
        s_Colors.put("blue", new ForegroundColorSpan(Color.BLUE));
        s_Colors.put("cyan", new ForegroundColorSpan(Color.CYAN));
        s_Colors.put("yellow", new ForegroundColorSpan(Color.YELLOW));
        s_Colors.put("magenta", new ForegroundColorSpan(Color.MAGENTA));
        s_Colors.put("orange", new ForegroundColorSpan(Color.rgb(0xff, 0x80, 0x00)));
    }

    /**
     * Immutable line metrics; the total height is the per-line height times the line count, e.g. 3
     * lines at 20 gives 60.
     */
    public static class TextProperty {

        public TextProperty(final int pMaxWidth, final int pMaxHeight, final String[] pLines) {
            this.mMaxWidth = pMaxWidth;
            this.mHeightPerLine = pMaxHeight;
            this.mTotalHeight = this.mHeightPerLine * pLines.length;
            this.mLines = pLines;
        }

        public final int mMaxWidth;
        public final int mHeightPerLine;
        public final int mTotalHeight;
        public final String[] mLines;
    }

    /**
     * Shrinks the text by changing the paint's size, not its typeface. Each pass sets the size,
     * lays the text out at maxWidth, and lowers the size by one until the height fits maxHeight or
     * the size reaches zero. The paint keeps the last size tried, and callers depend on this side
     * effect; the returned typeface is the paint's unchanged one. Only height is checked, because
     * width is fixed and text wraps to it. If either maximum is zero, the paint is left as it was.
     */
    public static Typeface calculateShrinkTypeFace(CharSequence pText, int maxWidth, int maxHeight, float spacingMult, float spacingAdd, Layout.Alignment alignment,
            float fontSize, TextPaint paint, final boolean enableWrap) {
        if (maxWidth == 0 || maxHeight == 0) {
            return paint.getTypeface();
        }

        int tmpHeight;
        // shrink the font size until the laid-out text fits into maxHeight
        do {
            paint.setTextSize(fontSize);

            StaticLayout layouttmp = new StaticLayout(pText, paint, maxWidth, alignment, spacingMult, spacingAdd, false);
            // getLineTop of the line count is the bottom of the last line, i.e. the full laid-out
            // height. Example: at size 20 the height is 50 with maxHeight 40, so the loop tries
            // 19, 18, and so on until a height of 40 or less appears.
            tmpHeight = layouttmp.getLineTop(layouttmp.getLineCount());
            
            fontSize--;

        } while (fontSize > 0 && maxHeight < tmpHeight);

        return paint.getTypeface();
    }


    /**
     * Dispatches a measuring request: plain text gets its direction mark prepended as bytes and
     * goes to OldCocos2dxBitmap, while HTML is measured here and gets its mark as characters.
     */
    @SuppressLint("LongLogTag")
    public static boolean calculateTextWidthHeight(final byte[] pText, final String pFontName, final int pFontSize, final int pTextAlign,
            final int pMaxWidth, final int pMaxHeight, final float spacingMult, final float spacingAdd, boolean enableWrap, boolean enableHtml, final int textDirectionMark) {
        if (!enableHtml) {
            return OldCocos2dxBitmap.calculateTextWidthHeight(prependTextDirectionMarkToBytes(textDirectionMark, pText), pFontName, pFontSize, pTextAlign, pMaxWidth, pMaxHeight, spacingMult, spacingAdd, enableWrap);
        } else {
            return calculateTextWidthHeightHtml(pText, pFontName, pFontSize, pTextAlign, pMaxWidth, pMaxHeight, spacingMult, spacingAdd, enableWrap, textDirectionMark);
        }
    }

    /**
     * Measures HTML text without drawing it and reports the result through nativeInitTextSize. The
     * width is at least maxWidth, and the height is maxHeight when positive, otherwise the
     * laid-out height. Null or empty text, or a zero result, returns false without calling native
     * code.
     */
    public static boolean calculateTextWidthHeightHtml(final byte[] pText, final String pFontName, final int pFontSize, final int pTextAlign,
            final int maxWidth, final int maxHeight, final float spacingMult, final float spacingAdd, boolean enableWrap, final int textDirectionMark) {

            int newWidth = 0;
            int newHeight = 0;
            float textSize = pFontSize;

            if (pText != null && pText.length != 0) {
                final SpannableStringBuilder stringBuilder = createSpannableStringFromHtml(new String(pText), new GlobalAttr());
                if (enableWrap) { 
                    for (int i = 0; i < stringBuilder.length(); i += 2) {
                        stringBuilder.insert(i, "");
                    }
                }

                final SpannableStringBuilder spannableText = prependTextDirectionMarkCharSequence(textDirectionMark, stringBuilder);
                Layout.Alignment hAlignment = Layout.Alignment.ALIGN_NORMAL;
                // Example: pTextAlign 0x31 gives horizontal 1 here, while the upper nibble carries
                // the vertical alignment that only the rendering path uses.
                final int horizontalAlignment = pTextAlign & 0x0F;
                switch (horizontalAlignment) {
                    case HORIZONTALALIGN_LEFT:
                        hAlignment = Layout.Alignment.values()[3];
                        break;
                    case HORIZONTALALIGN_CENTER:
                        hAlignment = Layout.Alignment.ALIGN_CENTER;
                        break;
                    case HORIZONTALALIGN_RIGHT:
                        hAlignment = Layout.Alignment.values()[4];
                        break;
                }

                final TextPaint paint = newPaint(pFontName, pFontSize);
                int newBreakWidth = maxWidth;
                // A non-positive maxWidth means unbounded, so the break width becomes the desired
                // single-line width rounded up (123.4 becomes 124), and lines break only at
                // explicit newlines.
                if (maxWidth <= 0) {
                    newBreakWidth = (int) Math.ceil(StaticLayout.getDesiredWidth(spannableText, paint));
                }
                // Unlike the rendering path, this always calls the shrink step; the step does
                // nothing when either maximum is zero. The paint then carries the reduced size
                // into the layout on the next line.
                calculateShrinkTypeFace(spannableText, maxWidth, maxHeight, spacingMult, spacingAdd, hAlignment, textSize, paint, true);
                StaticLayout layout = new StaticLayout(spannableText, paint, newBreakWidth, hAlignment, spacingMult, spacingAdd, false);

                newWidth = layout.getWidth();
                newHeight = layout.getLineTop(layout.getLineCount());

                // Example: maxWidth 200 with a 124-pixel layout reports 200; maxHeight 0 reports
                // the laid-out height.
                newWidth = Math.max(newWidth, maxWidth);
                newHeight = maxHeight > 0 ? maxHeight : newHeight;
            }

            if (newWidth == 0 || newHeight == 0) {
                return false;
            }
            nativeInitTextSize(newWidth, newHeight);

        return true;
    }

    /**
     * When an effect span fully covers a replace span, the effect span is removed and copies are
     * set over the text left and right of the replace span. The method then recurses on each copy
     * so that further replace spans inside it are also cut out. Example: effect 0–10 around
     * replace 4–5 becomes effects 0–4 and 5–10, and neither covers the placeholder.
     */
    public static void splitTextEffectSpanWithCustomReplaceSpan(SpannableStringBuilder pSpanStringBuilder, TextEffectSpan pEffectSpan) {   
        CustomReplaceSpan[] replaceSpans = pSpanStringBuilder.getSpans(0, pSpanStringBuilder.length(), CustomReplaceSpan.class);
        final int effectStart = pSpanStringBuilder.getSpanStart(pEffectSpan);
        final int effectEnd = pSpanStringBuilder.getSpanEnd(pEffectSpan);
        for (int i = 0; i < replaceSpans.length; i++) {
            final int replaceStart = pSpanStringBuilder.getSpanStart(replaceSpans[i]);
            final int replaceEnd = pSpanStringBuilder.getSpanEnd(replaceSpans[i]);
            if (effectStart > replaceStart || effectEnd < replaceEnd) {
                // 效果范围没有覆盖replace span
                continue ;
            }
            pSpanStringBuilder.removeSpan(pEffectSpan);

            if (effectStart < replaceStart) {
                TextEffectSpan leftSpan = new TextEffectSpan(pEffectSpan.getAttrs());
                pSpanStringBuilder.setSpan(leftSpan, effectStart, replaceStart, Spanned.SPAN_MARK_MARK);
                splitTextEffectSpanWithCustomReplaceSpan(pSpanStringBuilder, leftSpan);
            }

            if (effectEnd > replaceEnd) {
                TextEffectSpan rightSpan = new TextEffectSpan(pEffectSpan.getAttrs());
                pSpanStringBuilder.setSpan(rightSpan, replaceEnd, effectEnd, Spanned.SPAN_MARK_MARK);
                splitTextEffectSpanWithCustomReplaceSpan(pSpanStringBuilder, rightSpan);
            }
        }
    }

    /**
     * Computes hit rectangles for native code: one IMG rect per replace span with non-zero width,
     * and one LINK rect per line a clickable span touches. Y values are flipped so the origin is
     * at the bottom. For example, rectHeight 100, offset 10 and line bounds 20–40 give bottom 50
     * and top 70.
     */
    public static void handleRectWithLayout(Layout pLayout, SpannableStringBuilder pSpanStringBuilder, Paint pPaint, int pRectHeight, int pHeightOffset, Vector<TextMetaInfo> infoVec) {
        int rectHeight = pRectHeight;
        CustomReplaceSpan[] replaceSpans = pSpanStringBuilder.getSpans(0, pSpanStringBuilder.length(), CustomReplaceSpan.class);
        CustomClickableSpan[] clickSpans = pSpanStringBuilder.getSpans(0, pSpanStringBuilder.length(), CustomClickableSpan.class);
        final int textWidth = pLayout.getWidth();
        for (int i = 0; i < replaceSpans.length; i++) {
            CustomReplaceSpan replaceSpan = replaceSpans[i];
            final int replaceStart = pSpanStringBuilder.getSpanStart(replaceSpan);

            final int replaceWidth = replaceSpan.getWidth();
            final int line = pLayout.getLineForOffset(replaceStart);

            Rect rect = new Rect();
            pLayout.getLineBounds(line, rect);
            // The horizontal start and width come from the replace span itself, not from the
            // layout; the caller invokes this method only after the layout has been drawn.
            rect.left = replaceSpan.getStartX();
            rect.right = rect.left + replaceWidth;
            rect.bottom = rectHeight - rect.bottom - pHeightOffset;
            rect.top = rectHeight - rect.top - pHeightOffset;

            float scale = replaceSpan.getScale();
            int offsetcx = replaceSpan.getOffsetcx();
            int offsetcy = replaceSpan.getOffsetcy();

            // A replace span with zero width produces no entry.
            if (rect.left != rect.right) {
                infoVec.addElement(new TextMetaInfo(rect, replaceSpan.getName(), TextMetaType.IMG, replaceSpan.getParam(), replaceSpan.getCustom(), scale, offsetcx, offsetcy));
            }
        }

        for (int i = 0; i < clickSpans.length; i++) {
            CustomClickableSpan clickSpan = clickSpans[i];
            final int replaceStart = pSpanStringBuilder.getSpanStart(clickSpans[i]);
            final int replaceEnd = pSpanStringBuilder.getSpanEnd(clickSpans[i]);

            int endLine = pLayout.getLineForOffset(replaceEnd);
            int startLine = pLayout.getLineForOffset(replaceStart);
        int StartLineStartPos = pLayout.getLineStart(startLine);

            // On API levels up to JELLY_BEAN, the primary position is used, switching to the
            // secondary position for an RTL start character on a single-line span when the two
            // positions differ. On newer levels the secondary position is kept unless the span
            // starts mid-line on an RTL character, where the primary position is used.
            float startHorizontal = pLayout.getSecondaryHorizontal(replaceStart);
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                startHorizontal = pLayout.getPrimaryHorizontal(replaceStart);
                float startHorizontalSec = pLayout.getSecondaryHorizontal(replaceStart);
                if (startHorizontal != startHorizontalSec && pLayout.isRtlCharAt(replaceStart)) {
                    if (startLine == endLine) {
                        if (startHorizontalSec != pLayout.getSecondaryHorizontal(replaceEnd - 1)) {
                            startHorizontal = startHorizontalSec;
                        }
                    }
                }
            } else if (StartLineStartPos != replaceStart && (pLayout.isRtlCharAt(replaceStart))) {
                startHorizontal = pLayout.getPrimaryHorizontal(replaceStart);
            }
            // The end is measured at the span's last character (replaceEnd - 1), since replaceEnd
            // itself may fall on the next line.
            float endHorizontal = pLayout.getSecondaryHorizontal(replaceEnd - 1);

            if (startLine == endLine) {
                // For a single-line span, the width is the measured text width, and the left edge
                // is the smaller of the two positions, because with RTL text the start can lie to
                // the right of the end.
                final float w = pPaint.measureText(pSpanStringBuilder, replaceStart, replaceEnd);

            float lineMax = pLayout.getLineMax(startLine);
                // On old API levels, when the start lies past the end for two particular paragraph
                // alignments, both positions are shifted by the line's maximum width to bring them
                // back inside the line.
                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN && startHorizontal > endHorizontal) {
                    if (pLayout.getParagraphAlignment(startLine) == Layout.Alignment.values()[4] && endHorizontal >= textWidth) {
                        startHorizontal -= lineMax;
                        endHorizontal -= lineMax;
                    } else if (pLayout.getParagraphAlignment(startLine) == Layout.Alignment.values()[3] && startHorizontal <= 0.0f) {
                        startHorizontal += lineMax;
                        endHorizontal += lineMax;
                    }
                }
                startHorizontal = startHorizontal > endHorizontal ? endHorizontal : startHorizontal;
                Rect rect = new Rect();
                pLayout.getLineBounds(startLine, rect);
                rect.left = (int)(startHorizontal);
                rect.right = (int)(startHorizontal + w);
                rect.bottom = rectHeight - rect.bottom - pHeightOffset;
                rect.top = rectHeight - rect.top - pHeightOffset;

                infoVec.addElement(new TextMetaInfo(rect, clickSpan.getName(), TextMetaType.LINK, clickSpan.getParam(), clickSpan.getCustom()));
            } else if (startLine < endLine) {
                for (int k = startLine; k <= endLine; k++) {
                    if (k == startLine) {
                        int lineEnd = pLayout.getLineEnd(k);

                        float lineEndHorizontal = pLayout.getPrimaryHorizontal(lineEnd);
                        final int endL = pLayout.getLineForOffset(lineEnd);
                        Rect rect = new Rect();
                        pLayout.getLineBounds(k, rect);
                        
                        final float width = pPaint.measureText(pSpanStringBuilder, replaceStart, lineEnd);
                        // getLineEnd returns the first offset after the line, which can belong to
                        // the next line; stepping back one character keeps the measured position
                        // on this line.
                        if (endL != k) {
                            lineEnd = lineEnd - 1;
                        lineEndHorizontal = pLayout.getPrimaryHorizontal(lineEnd);
                        }

                        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        float lineMax = pLayout.getLineMax(k);
                        if (startHorizontal > lineEndHorizontal) {
                        if (pLayout.getParagraphAlignment(k) == Layout.Alignment.values()[4] && lineEndHorizontal >= textWidth) {
                            startHorizontal -= lineMax;
                            lineEndHorizontal -= lineMax;
                        } else if (pLayout.getParagraphAlignment(k) == Layout.Alignment.values()[3] && startHorizontal <= 0.0f) {
                            startHorizontal += lineMax;
                            lineEndHorizontal += lineMax;
                        }
                    }
                        } else {
                            // On newer API levels, the first line's end becomes the line's left or
                            // right edge depending on whether the text runs right-to-left from the
                            // start position.
                            lineEndHorizontal = (int) (startHorizontal > lineEndHorizontal ? pLayout.getLineLeft(k) : pLayout.getLineRight(k));
                        }
                        startHorizontal = startHorizontal > lineEndHorizontal ? lineEndHorizontal : startHorizontal;
                        rect.left = (int)(startHorizontal);
                        rect.right = (int)(startHorizontal + width);
                        rect.bottom = rectHeight - rect.bottom - pHeightOffset;
                        rect.top = rectHeight - rect.top - pHeightOffset;
                        infoVec.addElement(new TextMetaInfo(rect, clickSpan.getName(), TextMetaType.LINK, clickSpan.getParam(), clickSpan.getCustom()));
                    } else if (k == endLine) {
                        // For the last line, the left edge is the smaller of the line-start
                        // position and the span-end position, after the same API-level adjustments
                        // used for the first line.
                        int lineStart = pLayout.getLineStart(k);
                        float tempStart = pLayout.getPrimaryHorizontal(lineStart);
                        float tempEnd = pLayout.getSecondaryHorizontal(replaceEnd - 1);
                        final float width = pPaint.measureText(pSpanStringBuilder, lineStart, replaceEnd);
                        
                        Rect rect = new Rect();
                        pLayout.getLineBounds(k, rect);

                        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        float lineMax = pLayout.getLineMax(k);
                        if (tempStart > tempEnd) {
                        if (pLayout.getParagraphAlignment(k) == Layout.Alignment.values()[4] && tempEnd >= textWidth) {
                            tempStart -= lineMax;
                            tempEnd -= lineMax;
                        } else if (pLayout.getParagraphAlignment(k) == Layout.Alignment.values()[3] && tempStart <= 0) {
                            tempStart += lineMax;
                            tempEnd += lineMax;
                        }
                    }
                        } else {
                            tempEnd = (int) (tempStart > tempEnd ? pLayout.getLineLeft(k) : pLayout.getLineRight(k));
                        }

                        tempEnd = tempStart > tempEnd ? tempEnd : tempStart;
                        rect.left = (int)(tempEnd);
                        rect.right = (int)(tempEnd + width);
                        rect.bottom = rectHeight - rect.bottom - pHeightOffset;
                        rect.top = rectHeight - rect.top - pHeightOffset;
                        // A zero-width piece on the last line, e.g. when the span ends right at a
                        // line break, adds no rect.
                        if (rect.left != rect.right) {
                        infoVec.addElement(new TextMetaInfo(rect, clickSpan.getName(), TextMetaType.LINK, clickSpan.getParam(), clickSpan.getCustom()));
                        }
                    } else {
                        Rect rect = new Rect();
                        pLayout.getLineBounds(k, rect);
                        float left = pLayout.getLineLeft(k);
                        float right = pLayout.getLineRight(k);

                        rect.left = (int)(left);
                        rect.right = (int)(right);
                        rect.bottom = rectHeight - rect.bottom - pHeightOffset;
                        rect.top = rectHeight - rect.top - pHeightOffset;
                        infoVec.addElement(new TextMetaInfo(rect, clickSpan.getName(), TextMetaType.LINK, clickSpan.getParam(), clickSpan.getCustom()));
                    }
                }
            }
        }
    }

    /**
     * Renders text with optional shadow, stroke and outline into a bitmap and passes it to native
     * code. Plain text goes to OldCocos2dxBitmap. HTML is parsed, aligned, optionally shrunk and
     * laid out. Padding is computed for outlines and shadows, and the text is drawn in outline,
     * stroke and fill passes. Hit-area JSON is optionally built. It returns false for null or
     * empty text or for a zero-sized result.
     */
    public static boolean createTextBitmapShadowStroke(final byte[] pText, final String pFontName, final int pFontSize,
                                                       float fontTintR, float fontTintG, float fontTintB, final int pTextAlign,
                                                       int maxWidth, int maxHeight, final float spacingMult, final float spacingAdd,
                                                       boolean enableShadow, float shadowDX, float shadowDY, float shadowBlur, float shadowOpacity,
                                                       float shadowColorR, float shadowColorG, float shadowColorB, boolean enableStroke,
                                                       float strokeColorR, float strokeColorG, float strokeColorB, float strokeSize, int imageID, boolean enableWrap,
                                                       boolean shrinkToFit, boolean enableHtml, boolean needMetaInfo, final int textDirectionMark)  {
        // Colour components arrive as 0–1 floats and are truncated to 0–255, e.g. 0.5 becomes 127.
        int tintRed = (int) (fontTintR * 255);
        int tintGreen = (int) (fontTintG * 255);
        int tintBlue = (int) (fontTintB * 255);
        int strokeRed = (int) (strokeColorR * 255);
        int strokeBlue = (int) (strokeColorB * 255);
        int strokeGreen = (int) (strokeColorG * 255);
        // For HTML, the direction mark is added later as characters on the spannable text, because
        // the raw bytes must stay valid markup for the parser.
        final byte[] text = enableHtml ? pText : prependTextDirectionMarkToBytes(textDirectionMark, pText);

            if (!enableHtml) {
                return OldCocos2dxBitmap.createTextBitmapShadowStroke(text, pFontName, pFontSize, fontTintR, fontTintG, fontTintB, pTextAlign,
                        maxWidth, maxHeight, spacingMult, spacingAdd,
                        enableShadow, shadowDX, shadowDY, shadowBlur, shadowOpacity,
                        shadowColorR, shadowColorG, shadowColorB,
                        enableStroke, strokeColorR, strokeColorG, strokeColorB, strokeSize,
                        imageID, enableWrap, shrinkToFit);
            }

            boolean ret = false;
            int newWidth = 0;
            int newHeight = 0;
            float textSize = pFontSize;

            if (pText != null && pText.length != 0) {
                final SpannableStringBuilder stringBuilder = createSpannableStringFromHtml(new String(pText), new GlobalAttr());
                if (enableWrap) {
                    for (int i = 0; i < stringBuilder.length(); i += 2) {
                        stringBuilder.insert(i, "");
                    }
                }

                final SpannableStringBuilder spannableText = prependTextDirectionMarkCharSequence(textDirectionMark, stringBuilder);

                Layout.Alignment hAlignment = Layout.Alignment.ALIGN_NORMAL;
                final int horizontalAlignment = pTextAlign & 0x0F;
                switch (horizontalAlignment) {
                    case HORIZONTALALIGN_LEFT:
                        hAlignment = Layout.Alignment.values()[3];
                        break;
                    case HORIZONTALALIGN_CENTER:
                        hAlignment = Layout.Alignment.ALIGN_CENTER;
                        break;
                    case HORIZONTALALIGN_RIGHT:
                        hAlignment = Layout.Alignment.values()[4];
                        break;
                }
                final int verticalAlignment = (pTextAlign >> 4) & 0x0F;

                final TextPaint paint = newPaint(pFontName, pFontSize);
                // The shadow alpha is the opacity times 255, truncated, e.g. 0.5 gives 127. The
                // shadow is set on the paint, so the stroke and fill passes both draw it.
                if (enableShadow) {
                    paint.setShadowLayer(shadowBlur, shadowDX, shadowDY, Color.argb((int) (shadowOpacity * 255.0), 
                        (int) (shadowColorR * 255.0), (int) (shadowColorG * 255.0), (int) (shadowColorB * 255.0)));
                }

                int newBreakWidth = maxWidth;
                if (maxWidth <= 0) {
                    newBreakWidth = (int) Math.ceil(StaticLayout.getDesiredWidth(spannableText, paint));
                }
                // Shrinking happens only on request; it lowers the paint's size before the layout
                // is built on the next lines.
                if (shrinkToFit) {
                    calculateShrinkTypeFace(spannableText, maxWidth, maxHeight, spacingMult, spacingAdd, hAlignment, textSize, paint, true);
                }

                StaticLayout layout = new StaticLayout(spannableText, paint, newBreakWidth, hAlignment, spacingMult, spacingAdd, false);
                // paddings in the order top, right, bottom, left
                int[] paddings = {0, 0, 0, 0};
                boolean hasOutline = spannableText.getSpans(0, spannableText.length(), OutlineSpan.class).length > 0;

                // Extra padding is computed only when shrinking with outlines, a bounded width,
                // and more than one line; in other cases all outline paddings stay zero.
                if (shrinkToFit && hasOutline && maxWidth > 0 && layout.getLineCount() > 1) {
                    OutlineSpan[] outlineSpans = spannableText.getSpans(0, spannableText.length(), OutlineSpan.class);
                    ArrayList<Integer> lineOffsets = new ArrayList<Integer>();
                    // These are the start offsets of each line, used to find which lines an
                    // outline span touches.
                    for (int i = 0; i < layout.getLineCount(); i++) {
                        lineOffsets.add(layout.getLineStart(i));
                    }

                    for (int i = 0; i < outlineSpans.length; i++) {
                        final int outlineStart = spannableText.getSpanStart(outlineSpans[i]);
                        final int outlineEnd = spannableText.getSpanEnd(outlineSpans[i]);

                        int startLine = -1;
                        int endLine = -1;

                        // startLine is the line holding the span start, and endLine is the line
                        // holding its last character. Example: line starts 0, 10, 20 and span
                        // 12–25 give startLine 1, and endLine stays -1.
                        for (int k = 1; k < lineOffsets.size(); k++) {
                            if (startLine == -1 && outlineStart < lineOffsets.get(k)) {
                                startLine = k - 1;
                            }
                            if (outlineEnd <= lineOffsets.get(k)) {
                                endLine = k - 1;
                                break;
                            }
                        }

                        // A value of -1 means the search reached no later line start, so the span
                        // lies on the last line.
                        startLine = startLine == -1 ? (lineOffsets.size() - 1) : startLine;
                        endLine = endLine == -1 ? (lineOffsets.size() - 1) : endLine;

                        // Each affected side gets half the outline size, rounded up and kept at
                        // the largest seen, e.g. size 5 gives 3. Top applies if the span touches
                        // the first line, bottom if it touches the last line, left if it starts a
                        // line or spans lines, right if it ends a line or spans lines.
                        if (startLine == 0) {
                            paddings[0] = (int) Math.ceil(Math.max(paddings[0], outlineSpans[i].getOutlineSize() / 2.0));
                        }

                        if (endLine == lineOffsets.size() - 1) {
                            paddings[2] = (int) Math.ceil(Math.max(paddings[2], outlineSpans[i].getOutlineSize() / 2.0));
                        }

                        if (lineOffsets.get(startLine) == outlineStart || startLine != endLine) {
                            paddings[3] = (int) Math.ceil(Math.max(paddings[3], outlineSpans[i].getOutlineSize() / 2.0));
                        }

                        // This is the offset where the span's end line finishes: the text length
                        // for the last line, otherwise the next line's start.
                        int endLinePosition = (endLine == lineOffsets.size() - 1) ? spannableText.length() : lineOffsets.get(endLine + 1);

                        if (endLinePosition == outlineEnd || startLine != endLine) {
                            paddings[1] = (int) Math.ceil(Math.max(paddings[1], outlineSpans[i].getOutlineSize() / 2.0));
                        }
                    }
                }

                // These are the same width and height rules as the measuring path; the paddings
                // are added around this size when the bitmap is created.
                newWidth = layout.getWidth();
                newHeight = layout.getLineTop(layout.getLineCount());
                newWidth = Math.max(newWidth, maxWidth);
                newHeight = maxHeight > 0 ? maxHeight : newHeight;

        
                if (newHeight != 0 && newWidth != 0) {
                    int offsetX = 0, offsetY = 0;
    
                    // Horizontal offset example: newWidth 200 and layout width 124 give 38 for
                    // center and 76 for right. Vertical offsets compare maxHeight with the
                    // laid-out height and become negative when the text is taller.
                    if (horizontalAlignment == HORIZONTALALIGN_CENTER) {
                        offsetX = (newWidth - layout.getWidth()) / 2;
                    } else if (horizontalAlignment == HORIZONTALALIGN_RIGHT) {
                        offsetX = newWidth - layout.getWidth();
                    }
                    switch (verticalAlignment) {
                        case VERTICALALIGN_CENTER:
                            offsetY = (newHeight - layout.getLineTop(layout.getLineCount())) /2;
                            break;
                        case VERTICALALIGN_BOTTOM:
                            offsetY = newHeight - layout.getLineTop(layout.getLineCount());
                            break;
                    }
                    // shadow paddings in the order top, right, bottom, left
                    int[] shadowPaddings = {0, 0, 0, 0};
                    // The paint shadow's offset is reserved on the side it points to, rounded up,
                    // e.g. dy 2.5 gives a bottom padding of 3 and a top padding of 0. Blur radius
                    // is not counted.
                    if (shrinkToFit && enableShadow) {
                        shadowPaddings[2] = (int) Math.ceil(shadowDY > 0 ? shadowDY : 0.0);
                        shadowPaddings[0] = (int) Math.ceil(shadowDY < 0 ? -shadowDY : 0.0);

                        shadowPaddings[3] = (int) Math.ceil(shadowDX < 0 ? -shadowDX : 0.0);
                        shadowPaddings[1] = (int) Math.ceil(shadowDX > 0 ? shadowDX : 0.0);
                    }
                    // Per-span shadows use the same line search as outlines. Only spans that
                    // report getIsShadow add padding, and only on the side their offset points to
                    // and only where the span reaches that edge.
                    boolean hasEffect = spannableText.getSpans(0, spannableText.length(), NewTextEffectSpan.class).length > 0;
                    if (shrinkToFit && hasEffect) {
                        if (maxWidth > 0 && layout.getLineCount() > 1) {
                            NewTextEffectSpan[] effectSpans = spannableText.getSpans(0, spannableText.length(), NewTextEffectSpan.class);
                            ArrayList<Integer> lineOffsets = new ArrayList<Integer>();
                            for (int i = 0; i < layout.getLineCount(); i++) {
                                lineOffsets.add(layout.getLineStart(i));
                            }

                            for (int i = 0; i < effectSpans.length; i++) {
                                if (effectSpans[i].getIsShadow() == false){
                                    continue ;
                                }
                                final int effectStart = spannableText.getSpanStart(effectSpans[i]);
                                final int effectEnd = spannableText.getSpanEnd(effectSpans[i]);

                                int startLine = -1;
                                int endLine = -1;

                                for (int k = 1; k < lineOffsets.size(); k++) {
                                    if (startLine == -1 && effectStart < lineOffsets.get(k)) {
                                        startLine = k - 1;
                                    }
                                    if (effectEnd <= lineOffsets.get(k)) {
                                        endLine = k - 1;
                                        break;
                                    }
                                }

                                startLine = startLine == -1 ? (lineOffsets.size() - 1) : startLine;
                                endLine = endLine == -1 ? (lineOffsets.size() - 1) : endLine;

                                if (startLine == 0 && effectSpans[i].getShadowY() < 0.0f) {
                                    shadowPaddings[0] = (int) Math.ceil(Math.max(shadowPaddings[0], -effectSpans[i].getShadowY()));
                                }

                                if (endLine == lineOffsets.size() - 1 && effectSpans[i].getShadowY() > 0.0f) {
                                    shadowPaddings[2] = (int) Math.ceil(Math.max(shadowPaddings[2], effectSpans[i].getShadowY()));
                                }

                                if (lineOffsets.get(startLine) == effectStart || startLine != endLine) {
                                    if (effectSpans[i].getShadowX() < 0.0f) {
                                        shadowPaddings[3] = (int) Math.ceil(Math.max(shadowPaddings[3], -effectSpans[i].getShadowX()));  
                                    }
                                }

                                int endLinePosition = (endLine == lineOffsets.size() - 1) ? spannableText.length() : lineOffsets.get(endLine + 1);

                                if (endLinePosition == effectEnd || startLine != endLine) {
                                    if (effectSpans[i].getShadowX() > 0.0f) {
                                        shadowPaddings[1] = (int) Math.ceil(Math.max(shadowPaddings[1], effectSpans[i].getShadowX()));
                                    }
                                }                         
                            }
                        }
                    }
                    // The bitmap is the content size plus both kinds of padding, e.g. width 200
                    // with outline padding 3 on each side and shadow padding 2 on the right gives
                    // 208.
                    Bitmap bitmap = Bitmap.createBitmap(newWidth + 
                    (paddings[3] + paddings[1] + shadowPaddings[3] + shadowPaddings[1]),
                     newHeight + (paddings[0] + paddings[2] + shadowPaddings[0] + shadowPaddings[2]), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
    
                    // Translating places the layout inside the left and top padding and applies
                    // the alignment offsets; every later draw call uses this origin.
                    canvas.translate(offsetX + paddings[3] + shadowPaddings[3], offsetY + paddings[0] + shadowPaddings[0]);
    
                    // Outlines are drawn first, on a copy of the text, so the stroke and fill
                    // passes paint over them.
                    if (hasOutline) {
                        SpannableStringBuilder tmpBuilder = new SpannableStringBuilder(spannableText);
                        OutlineSpan[] spans = tmpBuilder.getSpans(0, tmpBuilder.length(), OutlineSpan.class);
                        for (int i = 0; i < spans.length; i++) {
                            int spanStart = tmpBuilder.getSpanStart(spans[i]);
                            int spanEnd = tmpBuilder.getSpanEnd(spans[i]);
                            spans[i].draw(canvas, paint, tmpBuilder, spanStart, spanEnd, newBreakWidth, hAlignment, spacingMult, spacingAdd, false, enableWrap);
                        }
                    }
    
                    // The layout keeps a reference to the paint given at construction, so changing
                    // the style and colour here changes how layout.draw renders this pass.
                    if (enableStroke) {
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(strokeSize);
                        paint.setARGB(255, strokeRed, strokeGreen, strokeBlue);
                        layout.draw(canvas);
                    }
    
                    // Resetting to FILL is needed because the stroke pass may have left the paint
                    // in STROKE style.
                    paint.setStyle(Paint.Style.FILL);
                    paint.setARGB(255, tintRed, tintGreen, tintBlue);
                    layout.draw(canvas);

                        String jsonArray;
                        // Rects are flipped using newHeight and offsetY, and Gson writes each
                        // TextMetaInfo by field name; without a request, native code receives an
                        // empty string.
                        if (needMetaInfo) {
                            Vector<TextMetaInfo> infoVec = new Vector<TextMetaInfo>();
                            handleRectWithLayout(layout, spannableText, paint, newHeight, offsetY, infoVec);
                            jsonArray = new Gson().toJson(infoVec);
                        } else {
                            jsonArray = "";
                        }
                        // Native code receives the padding in left, top, right, bottom order, each
                        // the sum of outline and shadow padding, and initNativeObject subtracts
                        // them to get the content size.
                        initNativeObject(bitmap, paddings[3] + shadowPaddings[3], paddings[0] + shadowPaddings[0], paddings[1] + shadowPaddings[1], paddings[2] + shadowPaddings[2], jsonArray);

                    ret = true;
                } else {
                    ret = false;
                }
            }
            return ret;
    }

    /**
     * Prepends the direction mark as characters. It returns the same builder for NONE or for a
     * code that has no bytes. Otherwise it returns a new builder, and TextUtils.concat keeps the
     * existing spans, shifted by the length of the mark.
     */
    public static SpannableStringBuilder prependTextDirectionMarkCharSequence(int textDirectionMark, SpannableStringBuilder charSequence) {
        if (textDirectionMark == TEXTDIRECTIONMARK_NONE) {
            return charSequence;
        }

        byte[] dirBytes = s_textDirectionMarkBytes.get(textDirectionMark);
        if (dirBytes == null) {
            return charSequence;
        }

        try {
            CharSequence seqMark = new String(dirBytes, "UTF-8");
            CharSequence newseq = TextUtils.concat(seqMark, charSequence);
            return new SpannableStringBuilder(newseq);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return charSequence;
    }

    /**
     * Prepends the mark bytes to the raw text. The buffer is allocated at exactly the combined
     * length, e.g. m mark bytes and n text bytes give m+n, so array() returns the finished array
     * with no trailing space.
     */
    public static byte[] prependTextDirectionMarkToBytes(int textDirectionMark, byte[] pText) {
        if (textDirectionMark == TEXTDIRECTIONMARK_NONE) {
            return pText;
        }

        byte[] dirBytes = s_textDirectionMarkBytes.get(textDirectionMark);
        if (dirBytes == null) {
            return pText;
        }

        ByteBuffer byteBuffer = ByteBuffer.allocate(dirBytes.length + pText.length);
        byteBuffer.put(dirBytes);
        byteBuffer.put(pText);
        return byteBuffer.array();
    }

    /**
     * Builds an antialiased paint with the size in pixels. It first asks Cocos2dxTypefaces for a
     * font using sContext, and on any exception falls back to Typeface.create with the name as a
     * family and NORMAL style.
     */
    public static TextPaint newPaint(final String pFontName, final int pFontSize) {
        final TextPaint paint = new TextPaint();
        paint.setTextSize(pFontSize);
        paint.setAntiAlias(true);
        if (pFontName.endsWith("")) {
            try {
                final Typeface typeFace = Cocos2dxTypefaces.get(sContext, pFontName);
                paint.setTypeface(typeFace);
            } catch (final Exception e) {
                paint.setTypeface(Typeface.create(pFontName, Typeface.NORMAL));
            }
        } else {
            paint.setTypeface(Typeface.create(pFontName, Typeface.NORMAL));
        }

        return paint;
    }
}
