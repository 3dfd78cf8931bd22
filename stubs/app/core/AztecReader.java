// Stand-in for the barcode library's Aztec reader in the app's MultiFormatReader: the served
// com.google.zxing.aztec.AztecReader (see ServedReader).
package app.core;

final class AztecReader extends ServedReader {
    AztecReader() {
        super(new com.google.zxing.aztec.AztecReader());
    }
}
