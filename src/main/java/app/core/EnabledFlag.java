/*
 * Holds one private enabled flag, true by default, with a package-private constructor.
 */
package app.core;

public final class EnabledFlag {

    private boolean enabled = true;

    EnabledFlag() {
    }
}
