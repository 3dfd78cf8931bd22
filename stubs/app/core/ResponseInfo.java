// Stand-in for the HTTP client library's Response (Retrofit 1): status and raw text of an HTTP
// response.
package app.core;

/**
 * Retrofit's Response also holds the URL, reason and headers, and its body is a TypedInput, not a
 * String.
 */
public class ResponseInfo {
    public final int statusCode;
    /** The response body text (its toString() is the JSON). */
    public final String body;

    public ResponseInfo(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }
}
