// Stand-in for the barcode library's row of pixels as the app's UPC/EAN copies read it:
// the served com.google.zxing.common.BitArray, with its length in the field they read (size).
package app.core;

final class BitArray {
    final com.google.zxing.common.BitArray bits;
    final int size;

    BitArray(com.google.zxing.common.BitArray bits) {
        this.bits = bits;
        this.size = bits.getSize();
    }
}
