// Stand-in for the app-rating helper library's retry policy: how the rating prompt repeats after
// the first launch threshold.
package app.core;

public final class RepeatMode {
    /** Again at every multiple of the threshold. */
    public static final int LINEAR = 0;
    /** Again at the threshold times a power of two. */
    public static final int EXPONENTIAL = 1;

    private RepeatMode() {
    }
}
