/*
 * Asynchronous result contract: exactly one of the two methods is expected per request, carrying
 * either the response with its ResponseInfo or an ErrorInfo.
 */
package app.core;

public interface Callback<T> {

    void onResponse(T response, ResponseInfo responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
