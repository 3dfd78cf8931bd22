/*
 * Turns two read copies of a QR code's masked format information into an error-correction level
 * and a mask number. Each copy is compared with every entry of a fixed table, and an exact match
 * returns at once. Failing that, the entry with the fewest differing bits wins if no more than 3
 * bits differ. If neither copy comes that close, decoding is retried with both copies XORed with
 * FORMAT_INFO_MASK_QR, and null is returned if that also fails.
 */
package app.core;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

public final class FormatInformation {

    private static final int FORMAT_INFO_MASK_QR = 0x5412;

    private static final int[][] FORMAT_INFO_DECODE_LOOKUP = {
            {
                    0x5412, 0x00},
            {
                    0x5125, 0x01},
            {
                    0x5E7C, 0x02},
            {
                    0x5B4B, 0x03},
            {
                    0x45F9, 0x04},
            {
                    0x40CE, 0x05},
            {
                    0x4F97, 0x06},
            {
                    0x4AA0, 0x07},
            {
                    0x77C4, 0x08},
            {
                    0x72F3, 0x09},
            {
                    0x7DAA, 0x0A},
            {
                    0x789D, 0x0B},
            {
                    0x662F, 0x0C},
            {
                    0x6318, 0x0D},
            {
                    0x6C41, 0x0E},
            {
                    0x6976, 0x0F},
            {
                    0x1689, 0x10},
            {
                    0x13BE, 0x11},
            {
                    0x1CE7, 0x12},
            {
                    0x19D0, 0x13},
            {
                    0x0762, 0x14},
            {
                    0x0255, 0x15},
            {
                    0x0D0C, 0x16},
            {
                    0x083B, 0x17},
            {
                    0x355F, 0x18},
            {
                    0x3068, 0x19},
            {
                    0x3F31, 0x1A},
            {
                    0x3A06, 0x1B},
            {
                    0x24B4, 0x1C},
            {
                    0x2183, 0x1D},
            {
                    0x2EDA, 0x1E},
            {
                    0x2BED, 0x1F}};

    final ErrorCorrectionLevel errorCorrectionLevel;
    public final byte mask;

    /**
     * For example, 0x0B gives level bits (0x0B >> 3) & 0x03 = 1 and mask 0x0B & 0x07 = 3.
     */
    private FormatInformation(int formatInfo) {
        // Bits 3,4
        this.errorCorrectionLevel = ErrorCorrectionLevel.forBits((formatInfo >> 3) & 0x03);
        // Bottom 3 bits
        this.mask = (byte) (formatInfo & 0x07);
    }

    /**
     * Counts differing bits: 0b1010 against 0b0110 XOR to 0b1100, which gives 2.
     */
    static int numBitsDiffering(int a, int b) {
        return Integer.bitCount(a ^ b);
    }

    public static FormatInformation decodeFormatInformation(int maskedFormatInfo1, int maskedFormatInfo2) {
        FormatInformation formatInfo = doDecodeFormatInformation(maskedFormatInfo1, maskedFormatInfo2);
        if (formatInfo != null) {
            return formatInfo;
        }

        return doDecodeFormatInformation(maskedFormatInfo1 ^ FORMAT_INFO_MASK_QR, maskedFormatInfo2 ^ FORMAT_INFO_MASK_QR);
    }

    private static FormatInformation doDecodeFormatInformation(int maskedFormatInfo1, int maskedFormatInfo2) {
        // The comparison is strict, so on a tie the entry found first in the table is kept.
        int bestDifference = Integer.MAX_VALUE;
        int bestFormatInfo = 0;
        for (int[] decodeInfo : FORMAT_INFO_DECODE_LOOKUP) {
            int targetInfo = decodeInfo[0];
            if (targetInfo == maskedFormatInfo1 || targetInfo == maskedFormatInfo2) {
                return new FormatInformation(decodeInfo[1]);
            }
            int bitsDifference = numBitsDiffering(maskedFormatInfo1, targetInfo);
            if (bitsDifference < bestDifference) {
                bestFormatInfo = decodeInfo[1];
                bestDifference = bitsDifference;
            }
            // The second copy is compared only when it differs from the first, since the same
            // value would give the same distance.
            if (maskedFormatInfo1 != maskedFormatInfo2) {
                bitsDifference = numBitsDiffering(maskedFormatInfo2, targetInfo);
                if (bitsDifference < bestDifference) {
                    bestFormatInfo = decodeInfo[1];
                    bestDifference = bitsDifference;
                }
            }
        }

        // A match with 4 or more differing bits is rejected, and null tells
        // decodeFormatInformation to try the XORed inputs.
        if (bestDifference <= 3) {
            return new FormatInformation(bestFormatInfo);
        }
        return null;
    }

    @Override
    public final int hashCode() {
        // Puts the level's ordinal above the three mask bits, so distinct level and mask pairs
        // give distinct hashes.
        return (errorCorrectionLevel.ordinal() << 3) | mask;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof FormatInformation)) {
            return false;
        }
        FormatInformation other = (FormatInformation) o;
        return errorCorrectionLevel == other.errorCorrectionLevel && mask == other.mask;
    }
}
