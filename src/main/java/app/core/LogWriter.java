/*
 * Collects written characters into a buffer until a newline, then empties it. Flush and close also
 * empty any partial line, so the text is never passed on.
 */
package app.core;

import java.io.Writer;

/** A {@link Writer} that buffers output line by line and discards each completed line. */
public final class LogWriter extends Writer {

    /**
     * Holds the current unfinished line; it starts with room for 128 chars and grows as needed.
     */
    private StringBuilder buffer = new StringBuilder(128);

    private final String tag;
    public LogWriter(String tag) {
        this.tag = tag;
    }
    @Override public void close() {
        if (buffer.length() > 0) {
            buffer.delete(0, buffer.length());
        }
    }
    @Override public void flush() {
        if (buffer.length() > 0) {
            buffer.delete(0, buffer.length());
        }
    }
    /**
     * Only the len characters from off are scanned, and a newline is never stored; writing "ab\nc"
     * leaves just "c" buffered.
     */
    @Override public void write(char[] cbuf, int off, int len) {
        for (int ix = 0; ix < len; ++ix) {
            final char c = cbuf[off + ix];
            if (c == '\n') {
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
            } else {
                buffer.append(c);
            }
        }
    }
}
