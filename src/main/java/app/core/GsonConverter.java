/*
 * Converts between JSON and objects with Gson for the JsonConverter interface. deserialize decodes
 * the body stream in the charset taken from its MIME type, falling back to UTF-8, parses it into
 * the requested type and wraps I/O and parse errors in ConverterException. serialize encodes
 * Gson's output in the configured charset and wraps the bytes in a GsonRequestBody, whose MIME
 * type names that charset.
 */
package app.core;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

public final class GsonConverter implements JsonConverter {
    private String charset;
    private final Gson gson;

    public GsonConverter(Gson gson) {
        this(gson, "UTF-8");
    }

    private GsonConverter(Gson gson, String charset) {
        this.gson = gson;
        this.charset = charset;
    }

    @Override
    public final Object deserialize(JsonInput body, Type type) throws ConverterException {
        String charsetName = this.charset;
        if (body.getMimeType() != null) {
            // ContentTypes.charsetOf gets the configured charset as its fallback, and is only
            // consulted when a MIME type is present.
            charsetName = ContentTypes.charsetOf(body.getMimeType(), charsetName);
        }
        Reader reader = null;
        Object result;
        try {
            reader = new InputStreamReader(body.getStream(), charsetName);
            result = this.gson.fromJson(reader, type);
        } catch (IOException e2) {
            throw new ConverterException(e2);
        } catch (JsonParseException e3) {
            throw new ConverterException(e3);
        } finally {
            // The reader is closed on success and failure alike; a close error is ignored so it
            // cannot replace the result or the first exception.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e4) {
                }
            }
        }
        return result;
    }

    @Override
    public final Exportable serialize(Object exportable) {
        try {
            return new GsonRequestBody(this.gson.toJson(exportable).getBytes(this.charset), this.charset);
        } catch (UnsupportedEncodingException e) {
            // The charset here is always UTF-8, which every Java platform must support, so this
            // branch marks a state that cannot occur.
            throw new AssertionError(e);
        }
    }

    /**
     * Holds the already encoded bytes, so getLength matches exactly what writeTo writes, and
     * writeTo can run more than once.
     */
    static final class GsonRequestBody implements Exportable {
        private final byte[] content;
        private final String mediaTypeString;

        GsonRequestBody(byte[] content, String charset) {
            this.content = content;
            this.mediaTypeString = "application/json; charset=" + String.valueOf(charset);
        }

        @Override
        public final String getFileName() {
            return null;
        }

        @Override
        public final String getMimeType() {
            return this.mediaTypeString;
        }

        @Override
        public final long getLength() {
            return this.content.length;
        }

        @Override
        public final void writeTo(OutputStream sink) throws IOException {
            sink.write(this.content);
        }
    }
}
