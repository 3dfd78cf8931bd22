/*
 * No-op Request.Callback, so subclasses override only the events they need.
 */
package app.core;

public class EmptyCallback implements Request.Callback {

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(Request request) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onEnd() {
    }
}
