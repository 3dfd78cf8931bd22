package app.core;

public class Range {

    public final int horizontal;
    public final int vertical;

    public Range(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public final String toString() {
        // Formats as horizontal(vertical), for example "3(4)".
        return horizontal + "(" + vertical + ')';
    }

    @Override
    public final boolean equals(Object o) {
        // instanceof also rejects null.
        if (!(o instanceof Range)) {
            return false;
        }
        Range that = (Range) o;
        return horizontal == that.horizontal && vertical == that.vertical;
    }

    @Override
    public final int hashCode() {
        // Range(a, b) and Range(b, a) hash the same. This is allowed because only equal values
        // must collide.
        return this.horizontal ^ this.vertical;
    }
}
