// Stand-in for the barcode library's readers that the app's MultiFormatReader lists
// (QrCodeReader, DataMatrixReader, AztecReader, Pdf417Reader, MaxiCodeReader,
// OneDimensionalReader): each hands the picture to the served com.google.zxing reader of its
// format (for OneDimensionalReader, the served row scanner over the UPC/EAN copy); a picture it
// can't read is NotFoundException.
package app.core;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Reader;
import com.google.zxing.Result;

import java.util.Map;

abstract class ServedReader implements BarcodeReader {
    private final Reader reader;

    ServedReader(Reader reader) {
        this.reader = reader;
    }

    @Override
    public final Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException {
        try {
            return reader.decode(image, hints);
        } catch (com.google.zxing.ReaderException e) {
            throw NotFoundException.getInstance();
        }
    }

    @Override
    public final void reset() {
        reader.reset();
    }
}
