/*
 * Hands out one shared instance of this reader exception. Its stack trace is set once to the
 * inherited STACK_TRACE when the class loads, so callers never construct a new one.
 */
package app.core;

public final class NotFoundException extends ReaderException {

  private static final NotFoundException INSTANCE = new NotFoundException();
  
  static {
    INSTANCE.setStackTrace(STACK_TRACE);
  }

  private NotFoundException() {
    // do nothing
  }

  public static NotFoundException getInstance() {
    return INSTANCE;
  }
}
