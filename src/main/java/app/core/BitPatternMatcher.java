/*
 * Maps eight measured bar and space widths to one of the patterns in BarcodeSymbols.SYMBOLS.
 * findBestMatch first resamples the widths into 17 modules, rebuilds the bit pattern and accepts
 * it if BarcodeSymbols.codewordFor knows it. Otherwise it falls back to the nearest row of
 * patternTable, which the static initializer fills once from SYMBOLS with each pattern's run
 * lengths as fractions of 17. Both paths return a SYMBOLS value, not a table index.
 */
package app.core;

final class BitPatternMatcher {
    /**
     * Row i holds the eight run-length ratios of SYMBOLS[i], so a winning row index maps back to
     * its pattern through SYMBOLS.
     */
    private static final float[][] patternTable = new float[2787][8];

    // Converts each symbol's run lengths of equal bits into module ratios.
    static {
        for (int patternIndex = 0; patternIndex < 2787; patternIndex++) {
            int symbol = BarcodeSymbols.SYMBOLS[patternIndex];
            int color = symbol & 1;
            for (int position = 0; position < 8; position++) {
                float sum = 0.0f;
                while ((symbol & 1) == color) {
                    sum += 1.0f;
                    symbol >>= 1;
                }
                color = symbol & 1;
                // Shifting right reads the last run first, so positions fill from index 7 down to
                // 0 to keep runs in left-to-right order; if the three lowest bits are 1 and the
                // fourth is 0, the first run counts 3 and 3/17 is stored at index 7.
                patternTable[patternIndex][(8 - position) - 1] = sum / 17.0f;
            }
        }
    }

    /**
     * Expects eight widths, since the fallback reads counters[0] through counters[7].
     */
    static int findBestMatch(int[] counters) {
        int total = 0;
        for (int count : counters) {
            total += count;
        }
        float totalFloat = (float) total;
        int[] sampledCounts = new int[8];
        int counterIndex = 0;
        int sumSoFar = 0;
        // Each i tests the midpoint of module i, total/34 + i*total/17, and moves to the next
        // element once the running sum through the current one ends at or before it; with a total
        // of 34 and a first width of 6, midpoints 1, 3 and 5 stay in element 0 and midpoint 7
        // moves on, so element 0 gets 3 modules.
        for (int i = 0; i < 17; i++) {
            if (counters[counterIndex] + sumSoFar <= totalFloat / 34.0f + i * totalFloat / 17.0f) {
                sumSoFar += counters[counterIndex];
                counterIndex++;
            }
            sampledCounts[counterIndex]++;
        }
        long bits = 0L;
        // Even positions become 1 bits and odd positions 0 bits, giving a 17-bit pattern with the
        // first element in the highest bit.
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < sampledCounts[i]; j++) {
                bits = bits << 1 | (i % 2 == 0 ? 1 : 0);
            }
        }
        int pattern = (int) bits;
        // A result of -1 means the resampled pattern is not a known symbol.
        if (BarcodeSymbols.codewordFor(pattern) == -1) {
            pattern = -1;
        }
        if (pattern != -1) {
            return pattern;
        }
        // No exact match: pick the symbol whose ratios are closest.
        int bitCountSum = 0;
        for (int count : counters) {
            bitCountSum += count;
        }
        float[] points = new float[8];
        // With a sum of at most 1 the ratios stay all zero, and the nearest row is chosen against
        // that zero vector.
        if (bitCountSum > 1) {
            for (int i = 0; i < 8; i++) {
                points[i] = (float) counters[i] / bitCountSum;
            }
        }
        float bestMatchError = Float.MAX_VALUE;
        int bestMatch = -1;
        for (int index = 0; index < patternTable.length; index++) {
            float error = 0.0f;
            float[] candidate = patternTable[index];
            for (int j = 0; j < 8; j++) {
                float diff = candidate[j] - points[j];
                error += diff * diff;
                // Squared terms only add, so once this candidate reaches the best error it cannot
                // win and the rest is skipped.
                if (error >= bestMatchError) {
                    break;
                }
            }
            if (error < bestMatchError) {
                bestMatchError = error;
                // The first row always beats Float.MAX_VALUE, so this path never returns -1.
                bestMatch = BarcodeSymbols.SYMBOLS[index];
            }
        }
        return bestMatch;
    }
}
