// Stand-in for the barcode library's Data Matrix reader in the app's MultiFormatReader: the served
// com.google.zxing.datamatrix.DataMatrixReader (see ServedReader).
package app.core;

final class DataMatrixReader extends ServedReader {
    DataMatrixReader() {
        super(new com.google.zxing.datamatrix.DataMatrixReader());
    }
}
