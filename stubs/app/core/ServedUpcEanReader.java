// Stand-in for the barcode library's UPC/EAN readers that the app's
// MultiFormatUpcEanReader names and holds no copy of (EAN13Reader, UPCAReader, UpcEReader): each
// hands the row, from the start guard found, to the served com.google.zxing.oned reader of its
// format; a row it can't read is NotFoundException.
package app.core;

import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.oned.UPCEANReader;

import java.util.Map;

abstract class ServedUpcEanReader extends OneDReader {
    private final UPCEANReader reader;

    ServedUpcEanReader(UPCEANReader reader) {
        this.reader = reader;
    }

    @Override
    final Decoding.Result doDecode(int rowNumber, BitArray row, int[] start, Map<DecodeHintType, ?> hints)
            throws NotFoundException {
        try {
            Result served = reader.decodeRow(rowNumber, row.bits, start, hints);
            Decoding.Result result = new Decoding.Result(served.getText(), served.getRawBytes(),
                    served.getResultPoints(), served.getBarcodeFormat());
            result.metadata = served.getResultMetadata();
            return result;
        } catch (com.google.zxing.ReaderException e) {
            throw NotFoundException.getInstance();
        }
    }
}
