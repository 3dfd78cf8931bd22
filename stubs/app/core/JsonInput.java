// Stand-in for the HTTP client library's TypedInput (Retrofit 1): a response body to convert.
package app.core;

import java.io.IOException;
import java.io.InputStream;

public interface JsonInput {
    String getMimeType();

    InputStream getStream() throws IOException;
}
