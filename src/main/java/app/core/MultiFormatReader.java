/*
 * Decodes a barcode by trying format-specific readers in turn and returning the first result.
 * setHints builds the reader list from the POSSIBLE_FORMATS and TRY_HARDER hints and keeps the
 * hints that decodeInternal forwards to each reader. decode runs both steps on every call, so the
 * list is rebuilt each time. At class load a View method is also looked up by reflection and
 * exposed through a public static field.
 */
package app.core;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public final class MultiFormatReader implements BarcodeReader {

    /**
     * Kept so decodeInternal can pass the same hints to every reader.
     */
    private Map<DecodeHintType, ?> hints;
    public BarcodeReader[] readers;

    @Override
    public final Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException {
        setHints(hints);
        return decodeInternal(image);
    }

    public final void setHints(Map<DecodeHintType, ?> hints) {
        this.hints = hints;

        // TRY_HARDER counts by key presence alone, its value is never read; the formats value is
        // cast unchecked.
        boolean tryHarder = hints != null && hints.containsKey(DecodeHintType.TRY_HARDER);
        Collection<BarcodeFormat> formats = hints == null ? null : (Collection<BarcodeFormat>) hints.get(DecodeHintType.POSSIBLE_FORMATS);

        Collection<BarcodeReader> readers = new ArrayList<>();
        if (formats != null) {
            boolean oneD = formats.contains(BarcodeFormat.UPC_A) || formats.contains(BarcodeFormat.UPC_E) ||
                    formats.contains(BarcodeFormat.EAN_13) || formats.contains(BarcodeFormat.EAN_8) ||
                    formats.contains(BarcodeFormat.CODABAR) || formats.contains(BarcodeFormat.CODE_39) ||
                    formats.contains(BarcodeFormat.CODE_93) || formats.contains(BarcodeFormat.CODE_128) ||
                    formats.contains(BarcodeFormat.ITF) || formats.contains(BarcodeFormat.RSS_14) ||
                    formats.contains(BarcodeFormat.RSS_EXPANDED);
            // One-dimensional reading goes first normally but last under TRY_HARDER, e.g. formats
            // {QR_CODE, EAN_13} with TRY_HARDER gives [QrCodeReader, OneDimensionalReader].
            if (oneD && !tryHarder) {
                readers.add(new OneDimensionalReader(hints));
            }
            if (formats.contains(BarcodeFormat.QR_CODE)) {
                readers.add(new QrCodeReader());
            }
            if (formats.contains(BarcodeFormat.DATA_MATRIX)) {
                readers.add(new DataMatrixReader());
            }
            if (formats.contains(BarcodeFormat.AZTEC)) {
                readers.add(new AztecReader());
            }
            if (formats.contains(BarcodeFormat.PDF_417)) {
                readers.add(new Pdf417Reader());
            }
            if (formats.contains(BarcodeFormat.MAXICODE)) {
                readers.add(new MaxiCodeReader());
            }
            if (oneD && tryHarder) {
                readers.add(new OneDimensionalReader(hints));
            }
        }
        // Reached when no formats were given or none of them matched; every reader is added, with
        // the same one-dimensional ordering rule.
        if (readers.isEmpty()) {
            if (!tryHarder) {
                readers.add(new OneDimensionalReader(hints));
            }

            readers.add(new QrCodeReader());
            readers.add(new DataMatrixReader());
            readers.add(new AztecReader());
            readers.add(new Pdf417Reader());
            readers.add(new MaxiCodeReader());

            if (tryHarder) {
                readers.add(new OneDimensionalReader(hints));
            }
        }
        // Replaces any earlier array, so previous readers are dropped rather than reset.
        this.readers = readers.toArray(new BarcodeReader[readers.size()]);
    }

    @Override
    public final void reset() {
        if (readers != null) {
            for (BarcodeReader reader : readers) {
                reader.reset();
            }
        }
    }

    /**
     * Readers run in array order and a ReaderException just moves on to the next; if readers is
     * null because setHints never ran, or all fail, NotFoundException is thrown.
     */
    public final Result decodeInternal(BinaryBitmap image) throws NotFoundException {
        if (readers != null) {
            for (BarcodeReader reader : readers) {
                try {
                    return reader.decode(image, hints);
                } catch (ReaderException re) {
                    // try the next reader
                }
            }
        }

        throw NotFoundException.getInstance();
    }


    public static Method fitSystemWindowsMethod ;

    static
    {
        // Looked up only on API 18 and above; otherwise, or if the lookup fails, the field stays
        // null, so callers must check it before invoking.
        if( Build.VERSION.SDK_INT >= 18 ) {
            try {
                fitSystemWindowsMethod = View.class.getDeclaredMethod("computeFitSystemWindows", new Class[] {
                        Rect.class, Rect.class
                });
                if( !fitSystemWindowsMethod.isAccessible() )
                {
                    fitSystemWindowsMethod.setAccessible(true);
                }
            }
            catch( NoSuchMethodException nosuchmethodexception ) { }
        }
    }
}
