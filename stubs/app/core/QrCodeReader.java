// Stand-in for the barcode library's QR reader in the app's MultiFormatReader: the served
// com.google.zxing QR reader (see ServedReader). Where the data itself draws a finder-like
// pattern, the single-code finder can pick a wrong corner; the served multi-code finder then
// tries the other candidates.
package app.core;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.util.Map;

final class QrCodeReader extends ServedReader {
    QrCodeReader() {
        super(new Reader() {
            private final QRCodeMultiReader reader = new QRCodeMultiReader();

            @Override
            public Result decode(BinaryBitmap image) throws com.google.zxing.NotFoundException, ChecksumException, FormatException {
                return decode(image, null);
            }

            @Override
            public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
                    throws com.google.zxing.NotFoundException, ChecksumException, FormatException {
                try {
                    return reader.decode(image, hints);
                } catch (ReaderException e) {
                    return reader.decodeMultiple(image, hints)[0];
                }
            }

            @Override
            public void reset() {
                reader.reset();
            }
        });
    }
}
