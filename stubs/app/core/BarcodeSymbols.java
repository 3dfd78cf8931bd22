// Stand-in for the barcode library's PDF417 symbol table: the served ZXing PDF417Common's.
package app.core;

import com.google.zxing.pdf417.PDF417Common;

final class BarcodeSymbols {
    /** The bar/space pattern of each codeword symbol, in ascending order. */
    static final int[] SYMBOLS = PDF417Common.SYMBOL_TABLE;

    private BarcodeSymbols() {
    }

    /** The codeword of a symbol pattern, -1 when it is none. */
    static int codewordFor(int symbol) {
        return PDF417Common.getCodeword(symbol);
    }
}
