// Stand-in for the barcode library's decode result as the app's MultiFormatUpcEanReader
// reads and builds it (Decoding.Result): the values of a served com.google.zxing.Result in fields.
package app.core;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import java.util.Map;

final class Decoding {
    static final class Result {
        final String text;
        final byte[] rawBytes;
        final ResultPoint[] resultPoints;
        final BarcodeFormat format;
        Map<ResultMetadataType, Object> metadata;

        Result(String text, byte[] rawBytes, ResultPoint[] resultPoints, BarcodeFormat format) {
            this.text = text;
            this.rawBytes = rawBytes;
            this.resultPoints = resultPoints;
            this.format = format;
        }
    }
}
