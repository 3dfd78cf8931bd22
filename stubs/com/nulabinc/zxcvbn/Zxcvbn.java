// Stand-in for the password-strength estimator library (zxcvbn for Java), which is not served:
// own small estimate of how many guesses a password needs, from its character classes and
// length, less what repeats, runs, repeated blocks and common words give away; scored 0..4.
package com.nulabinc.zxcvbn;

import java.util.Locale;

public class Zxcvbn {
    private static final String[] COMMON = {
        "password", "123456", "12345678", "qwerty", "qwertz", "azerty", "asdf", "zxcv", "letmein",
        "welcome", "admin", "login", "monkey", "dragon", "master", "shadow", "sunshine", "princess",
        "football", "baseball", "iloveyou", "trustno1", "superman", "batman", "starwars", "freedom",
        "whatever", "hello", "secret", "love", "god", "abc", "test", "pass", "user", "summer",
        "winter", "qazwsx", "111111", "000000", "654321", "access", "flower", "cheese", "computer"
    };

    /** Estimates the strength of the given password. */
    public Strength measure(CharSequence password) {
        String pw = password.toString();
        if (pw.isEmpty()) {
            return new Strength(0);
        }
        int pool = 0;
        if (pw.chars().anyMatch(Character::isLowerCase)) pool += 26;
        if (pw.chars().anyMatch(Character::isUpperCase)) pool += 26;
        if (pw.chars().anyMatch(Character::isDigit)) pool += 10;
        if (pw.chars().anyMatch(c -> c < 128 && !Character.isLetterOrDigit(c))) pool += 33;
        if (pw.chars().anyMatch(c -> c >= 128)) pool += 100;
        double perChar = Math.log10(Math.max(pool, 2));

        // A password made of one block repeated costs the block plus the repeat count.
        String unit = pw;
        for (int len = 1; len <= pw.length() / 2; len++) {
            if (pw.length() % len == 0 && pw.substring(0, len).repeat(pw.length() / len).equals(pw)) {
                unit = pw.substring(0, len);
                break;
            }
        }
        double log = estimate(unit, perChar) + (unit == pw ? 0 : Math.log10(pw.length() / unit.length()));
        return new Strength(log);
    }

    private static double estimate(String pw, double perChar) {
        String plain = pw.toLowerCase(Locale.ROOT).replace('0', 'o').replace('1', 'l').replace('3', 'e')
                .replace('4', 'a').replace('5', 's').replace('7', 't').replace('@', 'a').replace('$', 's');
        boolean[] covered = new boolean[pw.length()];
        double log = 0;
        for (String word : COMMON) {
            int at = plain.indexOf(word);
            if (at < 0) {
                at = pw.toLowerCase(Locale.ROOT).indexOf(word);
            }
            if (at >= 0 && !covered[at]) {
                // A known word costs about as much as picking it from the list, plus its case.
                log += Math.log10(COMMON.length * (pw.substring(at, at + word.length()).equals(plain.substring(at, at + word.length())) ? 1 : 2));
                for (int i = at; i < at + word.length(); i++) {
                    covered[i] = true;
                }
            }
        }
        for (int i = 0; i < pw.length(); i++) {
            if (covered[i]) {
                continue;
            }
            int step = i > 0 ? pw.charAt(i) - pw.charAt(i - 1) : 99;
            // Repeats ("aaa") and runs ("abc", "321") add little once started.
            log += step == 0 || step == 1 || step == -1 ? Math.log10(3) : perChar;
        }
        return log;
    }
}
