/*
 * Checked exception that carries the underlying cause of a failed conversion, such as the I/O and
 * parse errors GsonConverter wraps.
 */
package app.core;

public final class ConverterException extends Exception {
    public ConverterException(Throwable cause) {
        super(cause);
    }
}
