// Stand-in for the obfuscator's string runtime used by FingerprintDialogFragment: the member it
// calls, with no decoding (the scrambled data is not part of this project).
package app.core;

final class CharMixer {
    static void mix(char[] state, char[] key, int index) {
        throw new UnsupportedOperationException("no decoding");
    }
}
