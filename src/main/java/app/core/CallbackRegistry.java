/*
 * Contract for objects that accept a single Listener, whose five callbacks each receive a display
 * string and an initial string.
 */
package app.core;

public abstract interface CallbackRegistry {
    /**
     * No-op instance: setListener ignores the listener, so no callback is ever made.
     */
    public static CallbackRegistry EMPTY = new CallbackRegistry() {
        @Override
        public final void setListener(CallbackRegistry.Listener listener) {
        }
    };

    public static abstract interface Listener {
        public abstract void onCancel (String display, String initial);
        public abstract void onComplete (String display, String initial);
        public abstract void onFailure (String display, String initial);
        public abstract void onProgress (String display, String initial);
        public abstract void onStart (String display, String initial);
    }

    public abstract void setListener(Listener listener);
}
