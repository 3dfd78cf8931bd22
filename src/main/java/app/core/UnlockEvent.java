package app.core;

/** The vault's entries are loaded or changed underneath the screens. */
public final class UnlockEvent {
}
