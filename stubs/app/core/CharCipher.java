// Stand-in for the obfuscator's string runtime used by DeviceSyncer: the member it calls, with no
// decoding (the scrambled data is not part of this project).
package app.core;

final class CharCipher {
    static void decipher(char[] pair, char a, char b, char c, char d) {
        throw new UnsupportedOperationException("no decoding");
    }
}
