/*
 * Holds the attribute key names used for text effects and turns a color attribute value into an
 * Android color int. Only a fixed set of color names, or a "#RRGGBB" string, is recognized; every
 * other value gives black.
 */
package org.cocos2dx.lib;

import android.graphics.Color;

import java.util.HashMap;

public class AttrHelper {
    public static String a_stroke = "stroke";
    public static String a_stroke_color = "stroke_color";

    public static String a_stroke_size = "stroke_size";
    public static String a_font_color = "font_color";
    public static String a_outline = "outline";
    public static String a_outline_inner = "outline_inner";
    public static String a_outline_outer = "outline_outer";
    public static String a_outline_color = "outline_color";
    public static String a_outline_size = "outline_size";

    public static String a_shadow = "shadow";
    public static String a_shadow_x = "shadow_x";
    public static String a_shadow_y = "shadow_y";
    public static String a_shadow_color = "shadow_color";
    public static String a_shadow_size = "shadow_size";

    public static String a_strike = "strike";
    public static String a_strike_size = "strike_size";
    public static String a_strike_color = "strike_color";

    /**
     * Lookups are exact and case-sensitive, so "darkGray" matches but "darkgray" or "DarkGray"
     * falls through to the hex check.
     */
    public static final HashMap<String, Integer> s_Colors = new HashMap<String, Integer>();
    static {
        s_Colors.put("black", Color.BLACK);
        s_Colors.put("darkGray", Color.DKGRAY);
        s_Colors.put("lightGray", Color.LTGRAY);
        s_Colors.put("white", Color.WHITE);
        s_Colors.put("gray", Color.GRAY);
        s_Colors.put("red", Color.RED);
        s_Colors.put("green", Color.GREEN);
        s_Colors.put("blue", Color.BLUE);
        s_Colors.put("cyan", Color.CYAN);
        s_Colors.put("yellow", Color.YELLOW);
        s_Colors.put("magenta", Color.MAGENTA);
        s_Colors.put("orange", Color.rgb(0xFF, 0x80, 0x00));
    };
    /**
     * A null color misses the map and then throws NullPointerException at the length check.
     */
    public static Integer getColorFromString(String color) {
        Integer ret = s_Colors.get(color);
        if (ret != null) {
            return ret;
        }
        // Only seven-character strings that start with '#' reach parseColor: "#FF0000" gives
        // opaque red, while "#80FF0000" or "FF0000" skip to black. Non-hex digits such as
        // "#GGGGGG" make parseColor throw IllegalArgumentException.
        if (color.length() == 7 && color.charAt(0) == '#') {
            return Color.parseColor(color);
        }
        // Unknown names, and near misses such as "red " with a trailing space, become black.
        return s_Colors.get("black");
    }
}
