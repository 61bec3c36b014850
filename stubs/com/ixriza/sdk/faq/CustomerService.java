// Stand-in for the customer-service (FAQ) SDK: it records what the SDK asked it to show.
package com.ixriza.sdk.faq;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class CustomerService {
    /** Each screen asked for, as "faq:ENTRY" or "conversation:ENTRY". */
    public static final List<String> shown = new ArrayList<>();

    public static void showFAQSection(Activity activity, String entry) {
        shown.add("faq:" + entry);
    }

    public static void showConversation(Activity activity, String entry) {
        shown.add("conversation:" + entry);
    }
}
