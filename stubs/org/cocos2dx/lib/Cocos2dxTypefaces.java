// Stand-in for the cocos2d-x engine's typeface cache (the engine is a host program): a font file
// when the name is a font file's path (absolute, else in the assets), else the system typeface of
// that name; each name is created once.
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class Cocos2dxTypefaces {
    private static final HashMap<String, Typeface> sTypefaces = new HashMap<String, Typeface>();

    public static synchronized Typeface get(final Context context, final String name) {
        Typeface typeface = sTypefaces.get(name);
        if (typeface == null) {
            // Cocos2d-x loads every name as a file or asset, while this stub makes names without
            // .ttf or .otf system families.
            if (!name.endsWith(".ttf") && !name.endsWith(".otf")) {
                typeface = Typeface.create(name, Typeface.NORMAL);
            } else if (name.startsWith("/")) {
                typeface = Typeface.createFromFile(name);
            } else {
                typeface = Typeface.createFromAsset(context.getAssets(), name);
            }
            sTypefaces.put(name, typeface);
        }
        return typeface;
    }
}
