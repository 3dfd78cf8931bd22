// Stand-in for the script-evaluator library's interface that the app's JsEvaluatorWebView
// implements: runs a script.
package app.core;

public interface JsEvaluator {
    void evaluate(String script);
}
