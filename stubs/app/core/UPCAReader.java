// Stand-in for the barcode library's UPC-A reader in the app's MultiFormatUpcEanReader: the
// served com.google.zxing.oned.UPCAReader (see ServedUpcEanReader).
package app.core;

final class UPCAReader extends ServedUpcEanReader {
    UPCAReader() {
        super(new com.google.zxing.oned.UPCAReader());
    }
}
