// Stand-in for Adjust's OAID plugin (com.adjust.sdk:adjust-android-oaid), which no registry here
// serves. The real plugin reads the OAID from the MSA/HMS services of Chinese devices, which this
// machine does not have, so here there is no OAID to read.
package com.adjust.sdk.oaid;

import android.content.Context;

public class AdjustOaid {
    /**
     * The body is empty, so the context is ignored.
     */
    public static void readOaid(Context context) {
    }
}
