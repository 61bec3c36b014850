// Stand-in for the native side of Cocos2dxBitmap (the cocos2d-x engine's C++ label code): a
// Robolectric shadow, registered in src/test/resources/robolectric.properties, that receives what
// nativeInitBitmapDC and nativeInitTextSize are given and keeps the latest of each for a run or a
// test to read.
package org.cocos2dx.lib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Cocos2dxBitmap.class, isInAndroidSdk = false)
public class ShadowCocos2dxBitmap {
    /** The bitmap: size without the margins, margins (left, top, right, bottom), RGBA pixels of the whole bitmap, meta info. */
    public static int width, height;
    public static int[] opaqueMargins;
    public static byte[] pixels;
    public static String jsonInfo;
    /** The measured text size. */
    public static int[] textSize;

    @Implementation
    protected static void nativeInitBitmapDC(int pWidth, int pHeight, int opaquePixelLeft, int opaquePixelTop,
            int opaquePixelRight, int opaquePixelBottom, byte[] pPixels, String pJsonInfo) {
        width = pWidth;
        height = pHeight;
        opaqueMargins = new int[] {opaquePixelLeft, opaquePixelTop, opaquePixelRight, opaquePixelBottom};
        pixels = pPixels;
        jsonInfo = pJsonInfo;
    }

    @Implementation
    protected static void nativeInitTextSize(int pWidth, int pHeight) {
        textSize = new int[] {pWidth, pHeight};
    }

    /** Forgets what was received. */
    public static void reset() {
        width = height = 0;
        opaqueMargins = null;
        pixels = null;
        jsonInfo = null;
        textSize = null;
    }
}
