// Stand-in for the HTTP client library's RetrofitError (Retrofit 1): a failed call, either a
// network or conversion error (no response) or an HTTP status outside 2xx.
package app.core;

public class ErrorInfo extends RuntimeException {
    /** The failed response, or null when none was received. */
    public final ResponseInfo response;

    public ErrorInfo(String message, ResponseInfo response, Throwable cause) {
        super(message, cause);
        this.response = response;
    }
}
