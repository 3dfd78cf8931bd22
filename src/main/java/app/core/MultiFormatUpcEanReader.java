/*
 * Row decoder for the UPC/EAN barcode family that tries several one-dimensional readers in turn on
 * the same row. The constructor picks readers from the POSSIBLE_FORMATS hint and falls back to
 * EAN-13, EAN-8 and UPC-E when the hint is absent or yields none. Decoding finds the start guard
 * once and passes it to each reader; the first reader that succeeds decides the result. An EAN-13
 * result with a leading zero is turned into UPC-A when UPC-A is allowed.
 */
package app.core;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultMetadataType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public final class MultiFormatUpcEanReader extends RowDecoder
{
    private final OneDReader[] readers;

    public MultiFormatUpcEanReader(Map<DecodeHintType, ?> hints)
    {
        Collection<BarcodeFormat> formats = hints == null ? null :
            (Collection<BarcodeFormat>) hints.get(DecodeHintType.POSSIBLE_FORMATS);
        Collection<OneDReader> readers = new ArrayList<>();
        if (formats != null)
        {
            // Because of the else-if, the UPC-A reader is added only when EAN-13 is not listed;
            // with both listed, UPC-A codes come through the EAN-13 reader and the conversion in
            // decodeRow.
            if (formats.contains(BarcodeFormat.EAN_13))
            {
                readers.add(new EAN13Reader());
            }
            else if (formats.contains(BarcodeFormat.UPC_A))
            {
                readers.add(new UPCAReader());
            }
            if (formats.contains(BarcodeFormat.EAN_8))
            {
                readers.add(new Ean8Reader());
            }
            if (formats.contains(BarcodeFormat.UPC_E))
            {
                readers.add(new UpcEReader());
            }
        }

        // An empty format list, or one naming none of these four formats, gets the default set.
        // UPC-A is not in that set as a reader, but the EAN-13 conversion still covers it.
        if (readers.isEmpty())
        {
            readers.add(new EAN13Reader());
            readers.add(new Ean8Reader());
            readers.add(new UpcEReader());
        }

        this.readers = readers.toArray(new OneDReader[readers.size()]);
    }

    @Override
    public Decoding.Result decodeRow(int rowNumber, BitArray row, Map<DecodeHintType, ?> hints)
        throws NotFoundException
    {
        // The start range is found once and shared by every reader instead of each reader
        // searching for it again.
        int[] start = OneDReader.getStartRange(row);
        for (OneDReader reader : readers)
        {
            try
            {
                Decoding.Result result = reader.doDecode(rowNumber, row, start, hints);

                // An EAN-13 code starting with 0 is reported as UPC-A when that format is allowed
                boolean ean13MayBeUPCA = result.format == BarcodeFormat.EAN_13 && result.text.charAt(0) == '0';
                Collection<BarcodeFormat> possibleFormats = hints == null ? null :
                    (Collection<BarcodeFormat>) hints.get(DecodeHintType.POSSIBLE_FORMATS);
                // No hints, or no format list, means UPC-A is allowed.
                boolean canReturnUPCA = possibleFormats == null ||
                    possibleFormats.contains(BarcodeFormat.UPC_A);

                if (ean13MayBeUPCA && canReturnUPCA)
                {

                    Decoding.Result resultUPCA = new Decoding.Result(result.text.substring(1),
                        result.rawBytes,
                        result.resultPoints,
                        BarcodeFormat.UPC_A);
                    // The EAN-13 metadata is carried over; if the new result has no map yet, it
                    // takes the same map object rather than a copy.
                    Map<ResultMetadataType, Object> metadata = result.metadata;
                    if (metadata != null)
                    {
                        if (resultUPCA.metadata == null)
                        {
                            resultUPCA.metadata = metadata;
                        }
                        else
                        {
                            resultUPCA.metadata.putAll(metadata);
                        }
                    }


                    return resultUPCA;
                }
                else
                {
                    return result;
                }
            }
            catch (ReaderException ignored)
            {
                // try the next reader
            }
        }

        // Reached only after every reader has thrown a ReaderException on this row.
        throw NotFoundException.getInstance();
    }

    @Override
    public void reset()
    {
        // Each reader is reset in turn.
        for (OneDReader reader : readers)
        {
            reader.reset();
        }
    }

}
