// Stand-in for the script-evaluator library's object that the app's JsEvaluatorWebView
// puts in its WebView as hostJsEvaluator: a script hands its result to
// hostJsEvaluator.returnResult(value), which passes it to the callback.
package app.core;

import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

final class JsBridge {
    private final ValueCallback<String> callback;

    JsBridge(ValueCallback<String> callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void returnResult(String value) {
        callback.onReceiveValue(value);
    }
}
