// Stand-in for the barcode library's UPC/EAN reader base that the app's Ean8Reader
// extends: a reader reads the digits between the guards (decodeMiddle); this base finds the end
// guard, checks the check digit and makes the result. Bar widths are read by the served
// com.google.zxing.oned.OneDReader (see RowDecoder).
package app.core;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPoint;

import java.util.Map;

abstract class UpcEanReaderBase extends OneDReader {
    static final int[] middlePattern = {1, 1, 1, 1, 1};
    // Widths of the four bars and spaces of each digit 0 to 9.
    static final int[][] digitPatterns = {{3, 2, 1, 1}, {2, 2, 2, 1}, {2, 1, 2, 2}, {1, 4, 1, 1}, {1, 1, 3, 2},
            {1, 2, 3, 1}, {1, 1, 1, 4}, {1, 3, 1, 2}, {1, 2, 1, 3}, {3, 1, 1, 2}};

    protected abstract int decodeMiddle(BitArray row, int[] startRange, StringBuilder result) throws NotFoundException;

    abstract BarcodeFormat getBarcodeFormat();

    /** The digit whose widths best fit those at rowOffset, left in counters. */
    static int decodeDigit(BitArray row, int[] counters, int rowOffset, int[][] patterns) throws NotFoundException {
        recordPattern(row, rowOffset, counters);
        float best = 0.48f;
        int digit = -1;
        for (int i = 0; i < patterns.length; i++) {
            float variance = patternVariance(counters, patterns[i], 0.7f);
            if (variance < best) {
                best = variance;
                digit = i;
            }
        }
        if (digit < 0) {
            throw NotFoundException.getInstance();
        }
        return digit;
    }

    @Override
    Decoding.Result doDecode(int rowNumber, BitArray row, int[] start, Map<DecodeHintType, ?> hints)
            throws ReaderException {
        StringBuilder text = new StringBuilder();
        // Unlike ZXing's UPCEANReader, this stub checks no quiet zone after the end guard and
        // reads no extension.
        int[] end = findGuardPattern(row, decodeMiddle(row, start, text), false, edgePattern, new int[edgePattern.length]);
        if (!hasCheckDigit(text)) {
            // ZXing reports a failed check digit as ChecksumException, while this stub throws
            // FormatException.
            throw FormatException.create();
        }
        return new Decoding.Result(text.toString(), null, new ResultPoint[]{
                new ResultPoint((start[0] + start[1]) / 2f, rowNumber),
                new ResultPoint((end[0] + end[1]) / 2f, rowNumber)}, getBarcodeFormat());
    }

    // At least eight digits, the last making the sum of the others, weighted 3 and 1 from the right, a multiple of ten.
    private static boolean hasCheckDigit(CharSequence digits) {
        int last = digits.length() - 1;
        // ZXing's checksum check sets no eight-digit minimum, but here any shorter text fails.
        if (last < 7) {
            return false;
        }
        int sum = digits.charAt(last) - '0';
        for (int i = last - 1, weight = 3; i >= 0; i--, weight = 4 - weight) {
            sum += weight * (digits.charAt(i) - '0');
        }
        return sum % 10 == 0;
    }
}
