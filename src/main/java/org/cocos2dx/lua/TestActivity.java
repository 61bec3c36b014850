/*
 * Shows HTML or a URL passed in the starting intent in a WebView, with a menu item that copies
 * that source text. onCreate stores whichever was shown in mHtml, and copyText later puts it on
 * the clipboard.
 */
package org.cocos2dx.lua;

import and.onemt.ww.R;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

public class TestActivity extends Activity {
    public WebView mWebView;
    public String mHtml;
    public static final int COPY_MENU_ID = Menu.FIRST;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_screen);

        mWebView = (WebView) findViewById(R.id.web_view);

        Intent intent = getIntent();
        // The html extra wins; the URL extra is used only when html is absent.
        String html = intent.getStringExtra("html");
        String url = intent.getStringExtra("URL");


        if (html != null) {
            mHtml = html;
            // The markup is loaded directly with an explicit UTF-8 type instead of being fetched.
            mWebView.loadData(html, "text/html; charset=UTF-8", "UTF-8");
        } else {
            mHtml = url;
            mWebView.loadUrl(url);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Adds the single Copy Html entry under COPY_MENU_ID.
        menu.add(Menu.NONE, COPY_MENU_ID, Menu.NONE, "Copy Html");
        return true;
    }

    /* Handles item selections */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True is returned for any item, so no selection is passed on to the superclass.
        switch (item.getItemId()) {
            case COPY_MENU_ID:
                copyText();
                break;
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    public void copyText() {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the markup or URL, whichever onCreate stored, under the label mHtml.
        cm.setPrimaryClip(ClipData.newPlainText("mHtml", mHtml));

    }


}
