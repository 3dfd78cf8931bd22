/*
 * Builds the exp and log tables once in the private constructor and exposes them through the
 * single INSTANCE. monomial, zero and one all produce polynomials over this same field.
 */
package app.core;

/**
 * Prime field GF(929) with generator 3. The exp and log tables turn multiplication into adding
 * indices.
 */
public final class ModulusGF {
    public static final ModulusGF INSTANCE = new ModulusGF();
    public final FieldPolynomial zero;
    public final FieldPolynomial one;
    private int modulus;
    public final int[] expTable;
    public final int[] logTable;

    private ModulusGF() {
        modulus = 929;
        // One slot per field element, 0 to 928; logTable[0] stays 0 because zero is never a power
        // of 3.
        expTable = new int[929];
        logTable = new int[929];

        int x = 1;
        for (int i = 0; i < modulus; i++) {
            // expTable[i] is 3^i mod 929, for example 1, 3, 9, 27.
            expTable[i] = x;
            // x stays below 929, so x * 3 stays well inside int range before the reduction.
            x = (x * 3) % modulus;
        }

        // Stops before 928. 3 has order 928 here, so expTable[928] is 1 again and would overwrite
        // logTable[1] = 0.
        for (int i = 0; i < modulus - 1; i++) {
            logTable[expTable[i]] = i;
        }

        zero = new FieldPolynomial(this, new int[]{0});
        one = new FieldPolynomial(this, new int[]{1});
    }

    public final FieldPolynomial monomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        if (coefficient == 0) {
            return zero;
        }
        // For example, monomial(2, 5) gives {5, 0, 0}.
        int[] coefficients = new int[degree + 1];
        coefficients[0] = coefficient;
        return new FieldPolynomial(this, coefficients);
    }

    public final int multiply(int a, int b) {
        // Zero has no log, so it is checked first. For example, 3 × 9 = exp[1 + 2] = 27.
        return (a == 0 || b == 0) ? 0 : expTable[(logTable[a] + logTable[b]) % (modulus - 1)];
    }
}
