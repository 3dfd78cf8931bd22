/*
 * Immutable record of one reported error: an event name, an error code, a USER or OTHER kind and a
 * message. The constructor sets all four public final fields and checks none of them for null.
 */
package app.core;

/**
 * An error reported with an analytics event: event name, error code, kind and message.
 */
public class AuthError {
    public enum ErrorType { USER, OTHER }

    public final String name;
    public final String code;
    public final ErrorType type;
    public final String message;

    public AuthError(String name, String code, ErrorType type, String message) {
        this.name = name;
        this.code = code;
        this.type = type;
        this.message = message;
    }
}
