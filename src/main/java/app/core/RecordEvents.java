package app.core;

/** Events of the master-password check. */
public final class RecordEvents {
    /** The master password was wrong. */
    public static final class WrongPasswordEvent {
    }
}
