// Stand-in for the barcode library's Reed-Solomon polynomial over a binary field (ZXing's
// GenericGFPoly), under the holder name GaloisField uses: its field and coefficients, highest
// degree first, leading zeros dropped.
package app.core;

public final class FieldMath {
    private FieldMath() {
    }

    public static final class Polynomial {
        final GaloisField field;
        final int[] coefficients;

        public Polynomial(GaloisField field, int[] coefficients) {
            this.field = field;
            this.coefficients = FieldPolynomial.withoutLeadingZeros(coefficients);
        }
    }
}
