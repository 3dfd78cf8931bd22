// Stand-in for the barcode library's polynomial over the PDF417 field (ZXing's ModulusPoly, not
// public in the served jar). ModulusGF makes its zero, one and monomials; nothing reads them, so
// it keeps nothing.
package app.core;

public final class FieldPolynomial {
    /**
     * Empty coefficients pass here, whereas ModulusPoly throws IllegalArgumentException.
     */
    public FieldPolynomial(ModulusGF field, int[] coefficients) {
    }
}
