// Stand-in for the barcode library's QR reader in the first commit's MultiFormatReader: the served
// com.google.zxing.qrcode.QRCodeReader (see ServedReader).
package app.core;

final class QrCodeReader extends ServedReader {
    QrCodeReader() {
        super(new com.google.zxing.qrcode.QRCodeReader());
    }
}
