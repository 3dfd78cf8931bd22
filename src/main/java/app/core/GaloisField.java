/*
 * Implements arithmetic in binary fields of a given size, built from a reduction polynomial stored
 * as an int. The constructor fills exponent and logarithm tables once, and multiply uses them to
 * turn products into sums of logarithms; addition needs no tables.
 */
package app.core;

public final class GaloisField {

    public static final GaloisField field4096 = new GaloisField(4201, 4096, 1);
    public static final GaloisField field1024 = new GaloisField(1033, 1024, 1);
    public static final GaloisField field64 = new GaloisField(67, 64, 1);
    public static final GaloisField field16 = new GaloisField(19, 16, 1);
    public static final GaloisField field256 = new GaloisField(285, 256, 0);
    public static final GaloisField field256Alt = new GaloisField(301, 256, 1);

    public static final GaloisField defaultField = GaloisField.field256Alt;
    public static final GaloisField secondaryField = GaloisField.field64;

    public final int size;
    public final FieldMath.Polynomial zeroPoly;
    public final FieldMath.Polynomial onePoly;

    public final int generatorBase;

    private final int primitive;

    public final int[] logTable; // first element undefined
    public final int[] expTable;

    private GaloisField(
            int primitive,
            int size,
            int generatorBase)
    {
        this.primitive = primitive;
        this.size = size;
        this.generatorBase = generatorBase;

        this.expTable = new int[size];
        this.logTable = new int[size];

        int x = 1;

        // Each step doubles x and, once it reaches size, XORs in the polynomial and masks to
        // size-1 bits; e.g. for field16 (19), x=8 doubles to 16, and 16^19=3 gives expTable[4]=3.
        for (int i = 0; i < size; ++i) {
            this.expTable[i] = x;
            x <<= 1;

            if (x >= size) {
                x ^= primitive;
                x &= size - 1;
            }
        }

        // Only exponents 0 to size-2 are inverted, the count of nonzero elements.
        for (int i = 0; i < size - 1; ++i) {
            this.logTable[this.expTable[i]] = i;
        }

        this.zeroPoly = new FieldMath.Polynomial(this, new int[] { 0 });
        this.onePoly = new FieldMath.Polynomial(this, new int[] { 1 });
    }

    public FieldMath.Polynomial buildMonomial(
            int degree,
            int coefficient)
    {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }

        // A zero coefficient yields the shared zero polynomial whatever the degree.
        if (coefficient == 0) {
            return this.zeroPoly;
        }

        // The array has degree+1 slots with only index 0 set, so the leading term comes first.
        int[] coefficients = new int[degree + 1];
        coefficients[0] = coefficient;

        return new FieldMath.Polynomial(this, coefficients);
    }

    public static int addOrSubtract(
            int a,
            int b)
    {
        // With characteristic 2, adding and subtracting are both XOR.
        return a ^ b;
    }

    public int multiply(
            int a,
            int b)
    {
        if (a == 0 || b == 0) {
            return 0;
        }

        // Logarithms add modulo size-1, since exponents wrap after that many powers.
        return this.expTable[(this.logTable[a] + this.logTable[b]) % (this.size - 1)];
    }

    @Override
    public String toString() {
        return "GF(0x" + Integer.toHexString(this.primitive) + ',' + this.size + ')';
    }
}
