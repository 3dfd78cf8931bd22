// Stand-in for the barcode library's decoder result as the app's PDF417 text decoder
// (CompactionDecoder) makes it (Pdf417Decoding.DecodeResult): nothing reads it, so it keeps only the
// segment the decoder sets.
package app.core;

import java.util.List;

final class Pdf417Decoding {
    static final class DecodeResult {
        SegmentInfo segmentInfo;

        /**
         * Drops every argument, where the library's DecoderResult keeps them and returns them.
         */
        DecodeResult(byte[] rawBytes, String text, List<byte[]> byteSegments, String ecLevel) {
        }
    }
}
