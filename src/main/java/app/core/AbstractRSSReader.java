/*
 * Helpers for a row decoder that reads finder patterns as four counts and data characters as
 * eight. parseFinderValue matches measured counts against a table of variants. isFinderPattern
 * screens four counts by their ratio and their spread. increment and decrement change one count by
 * one, at the index with the largest or the smallest error. The protected arrays are scratch
 * buffers owned by each instance, so subclasses refill them on every pass instead of allocating
 * new ones.
 */
package app.core;

public abstract class AbstractRSSReader extends RowDecoder {

    /**
     * Four slots, the shape isFinderPattern reads; these buffers are shared by every call on one
     * instance, so each decode overwrites what the last one left.
     */
    protected final int[] decodeFinderCounters = new int[4];;
    protected final int[] dataCharacterCounters = new int[8];
    /**
     * Rounding errors and counts come in parallel arrays of four, the shape increment and
     * decrement take: counts[i] is chosen by errors[i].
     */
    protected final float[] oddRoundingErrors = new float[4];
    protected final float[] evenRoundingErrors = new float[4];
    protected final int[] oddCounts = new int[4];
    protected final int[] evenCounts = new int[4];

    protected AbstractRSSReader() {}

    /**
     * Returns the index of the first variant that scores under 0.2 overall, using 0.45 as the
     * per-element limit; earlier variants win ties. Throws NotFoundException if none match.
     */
    protected static int parseFinderValue(int[] counters, int[][] variants) throws NotFoundException {
        for (int i = 0; i < variants.length; i++) {
            int[] pattern = variants[i];
            // The limit is the same for every variant, and the loop stops at the first variant
            // under 0.2, so later variants are never checked once one matches.
            float variance = 0.45F;
            if (patternVariance(counters, pattern, variance) < 0.2f) {
                return i;
            }
        }
        throw NotFoundException.getInstance();
    }

    /**
     * Adds one to the count whose error is largest. Because the test is strict, a tie goes to the
     * lowest index. Only the first counts.length errors are read.
     */
    protected static void increment(int[] counts, float[] errors) {
        int maxIndex = 0;
        // Seeding from index 0 requires both arrays to be non-empty; for example, errors {0.1,
        // 0.4, 0.4, 0.2} raise counts[1].
        float max = errors[0];

        for (int i = 1; i < counts.length; i++) {
            if (errors[i] > max) {
                max = errors[i];
                maxIndex = i;
            }
        }
        counts[maxIndex]++;
    }

    /**
     * Subtracts one from the count whose error is smallest. A tie goes to the lowest index.
     */
    protected static void decrement(int[] counts, float[] errors) {
        int minIndex = 0;
        // For example, errors {0.3, -0.2, 0.1, -0.2} lower counts[1], the first of the two
        // smallest.
        float min = errors[0];

        for (int i = 1; i < counts.length; i++) {
            if (errors[i] < min) {
                min = errors[i];
                minIndex = i;
            }
        }

        counts[minIndex]--;
    }

    /**
     * The first two counts must make up between 19/24 (about 0.79) and 25/28 (about 0.89) of the
     * total. For example, {10,10,2,2} gives 20/24, about 0.83, and 10 < 20 passes.
     */
    protected static boolean isFinderPattern(int[] counters) {
        int valid = counters[0] + counters[1];
        int total = valid + counters[2] + counters[3];
        // A total of zero gives NaN, so both comparisons fail and false is returned.
        float ratio = (float) valid / total;
        if (ratio >= 19f / 24f && ratio <= 25f / 28f) {
            // Starting from the extreme int values lets the first count set both bounds.
            int minCount = Integer.MAX_VALUE;
            int maxCount = Integer.MIN_VALUE;
            for (int count : counters) {
                if (count > maxCount) {
                    maxCount = count;
                }
                if (count < minCount) {
                    minCount = count;
                }
            }
            // Any count of zero makes 10 * minCount zero, so a non-negative max fails here.
            return maxCount < 10 * minCount;
        }
        return false;
    }

}
