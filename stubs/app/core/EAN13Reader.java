// Stand-in for the barcode library's EAN-13 reader in the app's MultiFormatUpcEanReader: the
// served com.google.zxing.oned.EAN13Reader (see ServedUpcEanReader).
package app.core;

final class EAN13Reader extends ServedUpcEanReader {
    EAN13Reader() {
        super(new com.google.zxing.oned.EAN13Reader());
    }
}
