package app.core;

/**
 * Equality and hash use key alone. Hints with the same key but different values or ranges count as
 * equal in sets and maps.
 */
public final class DecodeHints {
    public final int key;
    public final int[] values;
    public final Range2[] ranges = new Range2[2];

    public DecodeHints(int key, int[] values, int firstRangeIndex, int secondRangeIndex, int maxHeight) {
        this.key = key;
        this.values = values;

        // Both ranges share the same maxHeight.
        ranges[0] = new Range2(firstRangeIndex, maxHeight);
        ranges[1] = new Range2(secondRangeIndex, maxHeight);
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof DecodeHints)) {
            return false;
        }
        return this.key == ((DecodeHints) obj).key;
    }

    @Override
    public final int hashCode() {
        return this.key;
    }
}
