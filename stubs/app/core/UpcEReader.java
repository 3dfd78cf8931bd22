// Stand-in for the barcode library's UPC-E reader in the app's MultiFormatUpcEanReader: the
// served com.google.zxing.oned.UPCEReader (see ServedUpcEanReader).
package app.core;

final class UpcEReader extends ServedUpcEanReader {
    UpcEReader() {
        super(new com.google.zxing.oned.UPCEReader());
    }
}
