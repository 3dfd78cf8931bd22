// Stand-in for the barcode library's Reed-Solomon polynomial over a binary field (ZXing's
// GenericGFPoly), under the holder name GaloisField uses. GaloisField makes its zero, one and
// monomials; nothing reads them, so it keeps nothing.
package app.core;

public final class FieldMath {
    private FieldMath() {
    }

    public static final class Polynomial {
        /**
         * Empty coefficients are accepted here, whereas GenericGFPoly throws
         * IllegalArgumentException for them.
         */
        public Polynomial(GaloisField field, int[] coefficients) {
        }
    }
}
