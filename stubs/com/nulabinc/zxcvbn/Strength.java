// Stand-in for the password-strength estimator library's result (zxcvbn for Java Strength).
package com.nulabinc.zxcvbn;

/** The result of {@link Zxcvbn#measure}. */
public class Strength {
    /** log10 of the estimated number of guesses. */
    private final double guessesLog10;

    Strength(double guessesLog10) {
        this.guessesLog10 = guessesLog10;
    }

    /** 0 (too guessable) .. 4 (very unguessable). */
    public int getScore() {
        return guessesLog10 < 3 ? 0 : guessesLog10 < 6 ? 1 : guessesLog10 < 8 ? 2 : guessesLog10 < 10 ? 3 : 4;
    }
}
