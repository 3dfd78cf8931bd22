// Stand-in for the obfuscator's string-table runtime used by PasswordCipher: the members it
// calls, with no decoding (the scrambled data is not part of this project).
package app.core;

final class CharTable {
    static int row(char c, char key) {
        throw new UnsupportedOperationException("no decoding");
    }

    static int column(char c, char key) {
        throw new UnsupportedOperationException("no decoding");
    }

    static int shift(int index, char key) {
        throw new UnsupportedOperationException("no decoding");
    }

    static int indexAt(int row, int col, char key) {
        throw new UnsupportedOperationException("no decoding");
    }
}
