/*
 * Strategy that turns an ErrorInfo into the Throwable to report; PASS_THROUGH hands back the
 * ErrorInfo itself, unchanged.
 */
package app.core;

public interface ExceptionUnwrapper
{
    // region Properties
    ExceptionUnwrapper PASS_THROUGH = new ExceptionUnwrapper() {
        @Override
        public Throwable unwrap(ErrorInfo errorInfo)
        {
            return errorInfo;
        }
    };
    // endregion

    // region Methods
    Throwable unwrap(ErrorInfo errorInfo);
    // endregion
}
