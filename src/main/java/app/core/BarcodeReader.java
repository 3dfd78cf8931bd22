/*
 * Contract for decoding a ZXing binary bitmap into a result, guided by optional hints, with a
 * reset hook.
 */
package app.core;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.util.Map;

public interface BarcodeReader {

    /**
     * Failures are reported through three checked exceptions: nothing found, checksum mismatch, or
     * bad format.
     */
    Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
            throws NotFoundException, ChecksumException, FormatException;

    void reset();
}
