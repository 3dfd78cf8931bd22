// Stand-in for the HTTP client library's Callback (Retrofit 1): receives the converted response
// body, or the error, of one asynchronous call on the main thread.
package app.core;

public interface Callback<T> {
    void onResponse(T response, ResponseInfo responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
