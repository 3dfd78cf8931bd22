/*
 * Holds a barcode finder pattern's value, its start/end array and the two end points on the row
 * where it was found.
 */
package app.core;

import com.google.zxing.ResultPoint;

/**
 * Equality and hash use value alone. Patterns with the same value but different start and end
 * count as equal in sets and maps.
 */
public final class RssFinderPattern {
    public final int value;
    public final int[] startEnd;
    public final ResultPoint[] resultPoints = new ResultPoint[2];

    public RssFinderPattern(int value, int[] startEnd, int start, int end, int rowNumber) {
        this.value = value;
        // Stored by reference, not copied, so later changes made by the caller show through.
        this.startEnd = startEnd;

        // Both points lie on the same row.
        resultPoints[0] = new ResultPoint(start, rowNumber);
        resultPoints[1] = new ResultPoint(end, rowNumber);
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof RssFinderPattern)) {
            return false;
        }
        return this.value == ((RssFinderPattern) obj).value;
    }

    @Override
    public final int hashCode() {
        // Matches equals: equal values give equal hashes.
        return this.value;
    }
}
