// Stand-in for a request library's request type, with the callback interface that EmptyCallback
// implements (start, completion, cancel, end).
package app.core;

public interface Request {
    interface Callback {
        void onStart();

        void onComplete(Request request);

        void onCancel();

        void onEnd();
    }
}
