// Stand-in for the barcode library's one-dimensional row reader, the base of the app's
// MultiFormatUpcEanReader and AbstractRSSReader copies: decodeRow reads one row; the bar width
// counting and matching are the served com.google.zxing.oned.OneDReader's.
package app.core;

import com.google.zxing.DecodeHintType;

import java.util.Map;

abstract class RowDecoder {
    abstract Decoding.Result decodeRow(int rowNumber, BitArray row, Map<DecodeHintType, ?> hints)
            throws ReaderException;

    public void reset() {
    }

    static float patternVariance(int[] counters, int[] pattern, float maxIndividualVariance) {
        return Served.variance(counters, pattern, maxIndividualVariance);
    }

    static void recordPattern(BitArray row, int start, int[] counters) throws NotFoundException {
        try {
            Served.record(row.bits, start, counters);
        } catch (com.google.zxing.NotFoundException e) {
            throw NotFoundException.getInstance();
        }
    }

    // Opens the served reader's protected helpers.
    private abstract static class Served extends com.google.zxing.oned.OneDReader {
        static float variance(int[] counters, int[] pattern, float maxIndividualVariance) {
            return patternMatchVariance(counters, pattern, maxIndividualVariance);
        }

        static void record(com.google.zxing.common.BitArray row, int start, int[] counters)
                throws com.google.zxing.NotFoundException {
            recordPattern(row, start, counters);
        }
    }
}
