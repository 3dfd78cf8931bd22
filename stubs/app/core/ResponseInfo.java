// Stand-in for the HTTP client library's Response (Retrofit 1): status and raw text of an HTTP
// response.
package app.core;

public class ResponseInfo {
    public final String url;
    public final int statusCode;
    public final String reason;
    /** The response body text (its toString() is the JSON). */
    public final String body;

    public ResponseInfo(String url, int statusCode, String reason, String body) {
        this.url = url;
        this.statusCode = statusCode;
        this.reason = reason;
        this.body = body;
    }
}
