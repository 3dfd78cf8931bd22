// Stand-in for the barcode library's PDF417 reader in the app's MultiFormatReader: the served
// com.google.zxing.pdf417.PDF417Reader (see ServedReader).
package app.core;

final class Pdf417Reader extends ServedReader {
    Pdf417Reader() {
        super(new com.google.zxing.pdf417.PDF417Reader());
    }
}
