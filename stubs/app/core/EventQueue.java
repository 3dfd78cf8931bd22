// Stand-in for the barcode library's decoder result as the first commit's PDF417 text decoder
// (CompactionDecoder) makes it (EventQueue.DecodeResult): nothing reads it, so it keeps only the
// segment the decoder sets.
package app.core;

import java.util.List;

final class EventQueue {
    static final class DecodeResult {
        SegmentInfo segmentInfo;

        DecodeResult(byte[] rawBytes, String text, List<byte[]> byteSegments, String ecLevel) {
        }
    }
}
