// Stand-in for the barcode library's UPC/EAN row reader as the app's
// MultiFormatUpcEanReader uses it: the start guard of a row is found once (getStartRange) and
// each reader decodes the row from there (doDecode).
package app.core;

import com.google.zxing.DecodeHintType;

import java.util.Map;

abstract class OneDReader extends RowDecoder {
    static final int[] edgePattern = {1, 1, 1};

    abstract Decoding.Result doDecode(int rowNumber, BitArray row, int[] start, Map<DecodeHintType, ?> hints)
            throws ReaderException;

    @Override
    Decoding.Result decodeRow(int rowNumber, BitArray row, Map<DecodeHintType, ?> hints) throws ReaderException {
        return doDecode(rowNumber, row, getStartRange(row), hints);
    }

    /** The first bar-space-bar guard with as much white before it as it is wide (or the row's edge). */
    static int[] getStartRange(BitArray row) throws NotFoundException {
        int[] range = {0, 0};
        int quietStart;
        do {
            range = findGuardPattern(row, range[1], false, edgePattern, new int[edgePattern.length]);
            quietStart = 2 * range[0] - range[1];
        } while (quietStart >= 0 && !row.bits.isRange(quietStart, range[0], false));
        return range;
    }

    /** Start and end of the first run of bars and spaces from rowOffset whose widths fit pattern. */
    static int[] findGuardPattern(BitArray row, int rowOffset, boolean whiteFirst, int[] pattern, int[] counters)
            throws NotFoundException {
        int x = whiteFirst ? row.bits.getNextUnset(rowOffset) : row.bits.getNextSet(rowOffset);
        int patternStart = x;
        int position = 0;
        boolean white = whiteFirst;
        for (; x < row.size; x++) {
            if (row.bits.get(x) != white) {
                counters[position]++;
                continue;
            }
            if (position < pattern.length - 1) {
                position++;
            } else if (patternVariance(counters, pattern, 0.7f) < 0.48f) {
                return new int[]{patternStart, x};
            } else {
                // Slide the window on by one bar and one space.
                patternStart += counters[0] + counters[1];
                System.arraycopy(counters, 2, counters, 0, position - 1);
                counters[position - 1] = 0;
                position--;
            }
            counters[position] = 1;
            white = !white;
        }
        throw NotFoundException.getInstance();
    }
}
