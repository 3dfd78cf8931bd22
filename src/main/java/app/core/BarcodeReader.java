package app.core;

import java.util.Map;

/**
 * Decoders must be reset between unrelated images if they keep state.
 */
public interface BarcodeReader {

    Barcode.Result decode(Barcode.Image image, Map<DecodeHint, ?> hints)
            throws NotFoundException, PreallocatedException, FormatException;

    void reset();
}
