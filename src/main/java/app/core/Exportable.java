/*
 * Describes content that can be streamed to an output along with its length, MIME type and file
 * name.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;

public interface Exportable {

    void writeTo(OutputStream output) throws IOException;

    long getLength();

    String getMimeType();

    String getFileName();
}
