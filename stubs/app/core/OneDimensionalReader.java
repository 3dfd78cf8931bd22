// Stand-in for the barcode library's one-dimensional reader in the app's
// MultiFormatReader: each row the served com.google.zxing.oned.OneDReader scans goes first to the
// app's MultiFormatUpcEanReader for UPC/EAN, then to the served MultiFormatOneDReader for
// the formats with no copy (Code 39/93/128, ITF, Codabar, RSS); a picture neither reads is
// NotFoundException (see ServedReader).
package app.core;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class OneDimensionalReader extends ServedReader {
    OneDimensionalReader(Map<DecodeHintType, ?> hints) {
        super(new Rows(hints));
    }

    private static final class Rows extends com.google.zxing.oned.OneDReader {
        private static final Set<BarcodeFormat> upcEanFormats = EnumSet.of(BarcodeFormat.UPC_A,
                BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8);
        private final MultiFormatUpcEanReader upcEan;
        private final com.google.zxing.oned.MultiFormatOneDReader served;

        Rows(Map<DecodeHintType, ?> hints) {
            Collection<BarcodeFormat> formats = hints == null ? null :
                    (Collection<BarcodeFormat>) hints.get(DecodeHintType.POSSIBLE_FORMATS);
            // The one-dimensional formats asked for; all of them when none is.
            Set<BarcodeFormat> wanted = EnumSet.of(BarcodeFormat.CODABAR, BarcodeFormat.CODE_39,
                    BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.RSS_14,
                    BarcodeFormat.RSS_EXPANDED);
            wanted.addAll(upcEanFormats);
            if (formats != null && !Collections.disjoint(formats, wanted)) {
                wanted.retainAll(formats);
            }
            upcEan = Collections.disjoint(wanted, upcEanFormats) ? null : new MultiFormatUpcEanReader(hints);
            wanted.removeAll(upcEanFormats);
            // Unlike the library's reader, which reads UPC/EAN rows itself, the served reader here
            // gets only the other formats, and UPC/EAN rows go to the app's reader first.
            Map<DecodeHintType, Object> others = hints == null ? new HashMap<>() : new HashMap<>(hints);
            others.put(DecodeHintType.POSSIBLE_FORMATS, wanted);
            served = wanted.isEmpty() ? null : new com.google.zxing.oned.MultiFormatOneDReader(others);
        }

        @Override
        public Result decodeRow(int rowNumber, com.google.zxing.common.BitArray row, Map<DecodeHintType, ?> hints)
                throws com.google.zxing.NotFoundException, com.google.zxing.ChecksumException,
                com.google.zxing.FormatException {
            if (upcEan != null) {
                try {
                    Decoding.Result found = upcEan.decodeRow(rowNumber, new BitArray(row), hints);
                    Result result = new Result(found.text, found.rawBytes, found.resultPoints, found.format);
                    result.putAllMetadata(found.metadata);
                    return result;
                } catch (ReaderException e) {
                    // try the served readers
                }
            }
            if (served == null) {
                throw com.google.zxing.NotFoundException.getNotFoundInstance();
            }
            return served.decodeRow(rowNumber, row, hints);
        }

        @Override
        public void reset() {
            if (upcEan != null) {
                upcEan.reset();
            }
            if (served != null) {
                served.reset();
            }
        }
    }
}
