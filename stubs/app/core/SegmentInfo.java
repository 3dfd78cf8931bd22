// Stand-in for the barcode library's PDF417 segment data that the app's CompactionDecoder
// fills: the ECI number, the segment's text, whether it ends the message, and any extra codewords.
package app.core;

final class SegmentInfo {
    int eci;
    String text;
    boolean terminated;
    int[] extra;
}
