package app.core;

/** Events of the session's password. */
public final class PasswordCheck {
    /** The session holds no master password any more: sign in again. */
    public static final class PasswordFaultEvent {
    }
}
