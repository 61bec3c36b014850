/*
 * Checks TestActivity, a web view page that shows an html extra when given one and otherwise loads
 * its URL extra, and whose copy menu item puts what it shows on the clipboard.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    private static TestActivity open(Intent extras) {
        // setClass points the bare extras intent at TestActivity, and it becomes the activity's
        // launch intent.
        return Robolectric.buildActivity(TestActivity.class,
                extras.setClass(RuntimeEnvironment.getApplication(), TestActivity.class)).setup().get();
    }

    private static String copied(TestActivity activity) {
        // The copy item fills the primary clip, and its first item holds the copied text.
        shadowOf(activity).clickMenuItem(TestActivity.COPY_MENU_ID);
        return activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void showsHtmlElseLoadsTheUrlAndCopiesWhatWasShown() {
        String html = "<p>report</p>";
        TestActivity page = open(new Intent().putExtra("html", html).putExtra("URL", "https://example.com/a"));
        assertEquals(html, shadowOf(page.mWebView).getLastLoadData().data);
        // With html present the URL is never loaded, and copying gives the html.
        assertNull(shadowOf(page.mWebView).getLastLoadedUrl());
        assertEquals(html, copied(page));

        TestActivity site = open(new Intent().putExtra("URL", "https://example.com/a"));
        assertEquals("https://example.com/a", shadowOf(site.mWebView).getLastLoadedUrl());
        assertEquals("https://example.com/a", copied(site));
    }
}
