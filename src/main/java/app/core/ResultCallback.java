/*
 * Reports a String key with a boxed request code, which can be null.
 */
package app.core;

public interface ResultCallback {

    void onResult(String key, Integer requestCode);
}
