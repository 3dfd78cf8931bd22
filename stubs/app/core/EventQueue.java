// Stand-in for the barcode library's decoder result as the first commit's PDF417 text decoder
// (CompactionDecoder) makes it (EventQueue.DecodeResult): the served
// com.google.zxing.common.DecoderResult, with the segment the decoder read beside it.
package app.core;

import com.google.zxing.common.DecoderResult;

import java.util.List;

final class EventQueue {
    static final class DecodeResult {
        final DecoderResult result;
        SegmentInfo segmentInfo;

        DecodeResult(byte[] rawBytes, String text, List<byte[]> byteSegments, String ecLevel) {
            result = new DecoderResult(rawBytes, text, byteSegments, ecLevel);
        }
    }
}
