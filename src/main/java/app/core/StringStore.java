/*
 * Two-method string storage: read with a default supplied by the caller, or write.
 */
package app.core;

/** Key/value storage of the analytics queue. */
interface StringStore {
    String getString(String key, String defaultValue);

    void putString(String key, String value);
}
