/*
 * Both methods pass the activity and the entry unchanged to CustomerService; FAQServiceManager
 * reaches the FAQ through openFAQ.
 */
package com.ixriza.sdk.core.provider;

import android.app.Activity;

import com.ixriza.sdk.faq.CustomerService;

/**
 * The SDK's way into the customer-service (FAQ) SDK.
 */
public class SocialProvider {
    /** Opens the player's own issues (conversations with support) at {@code entry}. */
    public static void openMyIssues(Activity activity, String entry) {
        CustomerService.showConversation(activity, entry);
    }

    /** Opens the FAQ section {@code entry}. */
    public static void openFAQ(Activity activity, String entry) {
        CustomerService.showFAQSection(activity, entry);
    }
}
