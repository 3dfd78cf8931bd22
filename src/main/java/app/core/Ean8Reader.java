/*
 * Reads the eight digits of an EAN-8 row between its start and end guards: decodeMiddle decodes
 * four digits after the start guard, skips the middle guard found by findGuardPattern, decodes
 * four more, and returns the offset past the last one. Digit decoding and the guard search come
 * from UpcEanReaderBase.
 */
package app.core;

import com.google.zxing.BarcodeFormat;

public final class Ean8Reader extends UpcEanReaderBase {
    /**
     * Reused for every call on this reader, so decodeMiddle zeroes it before each use.
     */
    private final int[] counters = new int[4];

    @Override
    protected final int decodeMiddle(BitArray row,
                                     int[] startRange,
                                     StringBuilder result) throws NotFoundException {
        int[] counters = this.counters;
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        counters[3] = 0;
        int end = row.size;
        int rowOffset = startRange[1];

        for (int x = 0; x < 4 && rowOffset < end; ++x) {
            int bestMatch = UpcEanReaderBase.
                    decodeDigit(row, counters, rowOffset, UpcEanReaderBase.digitPatterns);
            // Adding '0' turns digit 0 to 9 into its character.
            result.append((char) (bestMatch + '0'));

            for (int i = 0; i < 4; ++i) {
                // Adds the four run widths that decodeDigit measured; for example, widths 3+2+1+1
                // move rowOffset 7 pixels to the start of the next digit.
                rowOffset += counters[i];
            }
        }

        // Skip the guard pattern between the two halves.
        int[] middleRange =
                UpcEanReaderBase.findGuardPattern(row, rowOffset, true, UpcEanReaderBase.middlePattern, new int[5]);
        rowOffset = middleRange[1];

        for (int x = 0; x < 4 && rowOffset < end; ++x) {
            int bestMatch = UpcEanReaderBase.
                    decodeDigit(row, counters, rowOffset, UpcEanReaderBase.digitPatterns);
            result.append((char) (bestMatch + '0'));

            for (int i = 0; i < 4; ++i) {
                rowOffset += counters[i];
            }
        }

        return rowOffset;
    }

    @Override
    final BarcodeFormat getBarcodeFormat() {
        return BarcodeFormat.EAN_8;
    }
}
