// Stand-in for the barcode library's MaxiCode reader in the app's MultiFormatReader: the served
// com.google.zxing.maxicode.MaxiCodeReader (see ServedReader).
package app.core;

final class MaxiCodeReader extends ServedReader {
    MaxiCodeReader() {
        super(new com.google.zxing.maxicode.MaxiCodeReader());
    }
}
