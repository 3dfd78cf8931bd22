/*
 * Runs scripts in a WebView created here, loaded with an empty page and with network loads
 * blocked. Scripts report back by calling the JsBridge registered as hostJsEvaluator, which wraps
 * the callback given to the constructor.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

@SuppressLint("SetJavaScriptEnabled")
public final class JsEvaluatorWebView implements JsEvaluator {
    private WebView webView;

    @SuppressLint("AddJavascriptInterface")
    public JsEvaluatorWebView(Context context, ValueCallback<String> callback) {
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkLoads(true);
        webView.addJavascriptInterface(new JsBridge(callback), "hostJsEvaluator");
        webView.loadUrl("about:blank");
    }

    @Override
    public final void evaluate(String script) {
        // evaluateJavascript arrived in API 19. Below that, the script goes to loadUrl as a
        // javascript: URL.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.loadUrl("javascript:" + script);
        } else {
            // The return value is dropped here, so results reach the caller only through the
            // bridge.
            webView.evaluateJavascript(script, null);
        }
    }
}
