/*
 * A plain mutable holder whose public fields callers read and change directly.
 */
package app.core;

/** The session's three sync flags and its remaining attempts. */
public final class LockState {
    public final boolean[] flags = new boolean[3];
    public int limit = 3;
}
