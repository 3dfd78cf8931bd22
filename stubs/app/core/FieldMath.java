// Stand-in for the barcode library's Reed-Solomon polynomial over a binary field (ZXing's
// GenericGFPoly), under the holder name GaloisField uses: its field and coefficients, highest
// degree first, leading zeros dropped.
package app.core;

import java.util.Arrays;

public final class FieldMath {
    private FieldMath() {
    }

    public static final class Polynomial {
        final GaloisField field;
        final int[] coefficients;

        public Polynomial(GaloisField field, int[] coefficients) {
            if (coefficients.length == 0) {
                throw new IllegalArgumentException();
            }
            int first = 0;
            while (first < coefficients.length - 1 && coefficients[first] == 0) {
                first++;
            }
            this.field = field;
            this.coefficients = Arrays.copyOfRange(coefficients, first, coefficients.length);
        }
    }
}
