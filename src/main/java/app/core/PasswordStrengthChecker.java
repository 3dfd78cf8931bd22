/*
 * Maps a password to one of four strength levels: empty or null input returns at once, and
 * otherwise a shared Zxcvbn instance scores it and the score picks the level.
 */
package app.core;

import android.content.Context;

import com.nulabinc.zxcvbn.Zxcvbn;

/**
 * Rates passwords with zxcvbn (score 0..4).
 */
public final class PasswordStrengthChecker {
    /**
     * Holds the application context once init has run; check never reads it.
     */
    public static Context contextRef;
    public static Zxcvbn zxcvbn;

    public static void init(Context context) {
        contextRef = context.getApplicationContext();
    }

    /** Score 0..1 is TOO_WEAK, 2 MODERATE, 3..4 STRONG; "" is EMPTY. */
    public static PasswordStrength.Strength check(String password) {
        if (password == null || password.isEmpty()) {
            return PasswordStrength.Strength.EMPTY;
        }
        // Built on the first non-empty check and reused by every later call.
        if (zxcvbn == null) {
            zxcvbn = new Zxcvbn();
        }
        int score = zxcvbn.measure(password).getScore();
        if (score < 2) {
            return PasswordStrength.Strength.TOO_WEAK;
        }
        return score == 2 ? PasswordStrength.Strength.MODERATE : PasswordStrength.Strength.STRONG;
    }
}
