/*
 * At creation it builds a bare web view as the whole content and loads the forum address into it.
 */
package app.core;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The feedback screen of the help view: the users' community forum, in a web view.
 */
public class ForumActivity extends Activity {
    static final String FORUM_URL = "https://community.vendor.example/t5/Vendor-App/tkb-p/password_management%40tkb";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.forum_title);
        // The view is created in code with no layout file, and none of its settings are changed
        // before loading.
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(FORUM_URL);
    }
}
