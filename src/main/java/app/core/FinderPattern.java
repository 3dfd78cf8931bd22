/*
 * Holds a candidate finder-pattern centre with its estimated module size and the number of
 * sightings averaged into it. A caller tests a new sighting against a stored one with aboutEquals.
 * On a match it replaces the stored pattern with the result of combineEstimate, which returns a
 * new object and leaves this one unchanged.
 */
package app.core;

import com.google.zxing.ResultPoint;

public final class FinderPattern extends ResultPoint {
    public final float estimatedModuleSize;
    public final int count;

    /**
     * A fresh estimate counts as one merged estimate.
     */
    FinderPattern(float x, float y, float size) {
        this(x, y, size, 1);
    }

    private FinderPattern(float x, float y, float size, int count) {
        super(x, y);
        this.estimatedModuleSize = size;
        this.count = count;
    }

    /**
     * True only when both coordinates lie within size of the stored ones and the sizes differ by
     * at most 1.0 or the stored size. With stored size 3, candidate 5 matches because the
     * difference is 2.
     */
    final boolean aboutEquals(float size, float y, float x) {
        if (Math.abs(y - getY()) <= size && Math.abs(x - getX()) <= size) {
            float sizeDifference = Math.abs(size - this.estimatedModuleSize);
            return sizeDifference <= 1.0f || sizeDifference <= this.estimatedModuleSize;
        }
        return false;
    }

    // Averages this point with a new estimate, weighted by the number of merged estimates
    final FinderPattern combineEstimate(float y, float x, float size) {
        // Arguments arrive as y, x, size, while the constructor takes x, y, size.
        int combinedCount = this.count + 1;
        // Example: count 2 at x 10 with a new x of 13 gives (2 * 10 + 13) / 3 = 11.
        float combinedX = (this.count * getX() + x) / combinedCount;
        float combinedY = (this.count * getY() + y) / combinedCount;
        float combinedSize = (this.count * this.estimatedModuleSize + size) / combinedCount;
        return new FinderPattern(combinedX, combinedY, combinedSize, combinedCount);
    }
}
