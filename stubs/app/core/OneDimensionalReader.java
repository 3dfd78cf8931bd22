// Stand-in for the barcode library's one-dimensional reader in the first commit's
// MultiFormatReader: the served com.google.zxing.oned.MultiFormatOneDReader (see ServedReader).
package app.core;

import com.google.zxing.DecodeHintType;

import java.util.Map;

final class OneDimensionalReader extends ServedReader {
    OneDimensionalReader(Map<DecodeHintType, ?> hints) {
        super(new com.google.zxing.oned.MultiFormatOneDReader(hints));
    }
}
