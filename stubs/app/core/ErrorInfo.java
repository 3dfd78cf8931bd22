// Stand-in for the HTTP client library's RetrofitError (Retrofit 1): a failed call, either a
// network or conversion error (no response) or an HTTP status outside 2xx.
package app.core;

public class ErrorInfo extends RuntimeException {
    public ErrorInfo(String message, Throwable cause) {
        super(message, cause);
    }
}
