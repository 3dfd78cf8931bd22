// Stand-in for the barcode library's polynomial over the PDF417 field (ZXing's ModulusPoly, not
// public in the served jar): its field and coefficients, highest degree first, leading zeros
// dropped.
package app.core;

import java.util.Arrays;

public final class FieldPolynomial {
    final GaloisField2 field;
    final int[] coefficients;

    public FieldPolynomial(GaloisField2 field, int[] coefficients) {
        this.field = field;
        this.coefficients = withoutLeadingZeros(coefficients);
    }

    /** The coefficients from the first non-zero one on ("0" stays); none at all is refused. */
    static int[] withoutLeadingZeros(int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        int first = 0;
        while (first < coefficients.length - 1 && coefficients[first] == 0) {
            first++;
        }
        return Arrays.copyOfRange(coefficients, first, coefficients.length);
    }
}
