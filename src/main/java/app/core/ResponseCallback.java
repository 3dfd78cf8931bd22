/*
 * Generic callback: onSuccess receives a typed result, and onError receives a string.
 */
package app.core;

/**
 * The outcome of an asynchronous operation: its result, or an error code or message.
 */
public interface ResponseCallback<T> {
    void onSuccess(T result);

    void onError(String error);
}
