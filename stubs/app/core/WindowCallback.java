// Stand-in for the support library's AppCompatCallback: told of action modes that a window
// delegate starts (none here, so it has no members that are called).
package app.core;

/**
 * No methods, unlike AppCompatCallback's action-mode callbacks.
 */
public interface WindowCallback {
}
