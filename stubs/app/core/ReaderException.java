// Stand-in for the barcode library's base reader exception, which the app's reader copies
// extend and catch (the served com.google.zxing.ReaderException can't be extended outside its
// package). One shared stack trace; a fresh one only while captureStackTrace is set.
package app.core;

/**
 * Each instance still records its own stack trace here; the library's ReaderException skips that
 * unless asked.
 */
public abstract class ReaderException extends Exception {
    protected static final StackTraceElement[] STACK_TRACE = new StackTraceElement[0];
    protected static boolean captureStackTrace;
}
