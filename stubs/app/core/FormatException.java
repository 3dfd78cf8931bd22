// Stand-in for the barcode library's format exception named by the app's BarcodeReader and
// made by its CompactionDecoder: a reader found a code it could not read.
package app.core;

public final class FormatException extends ReaderException {
    static FormatException create() {
        return new FormatException();
    }
}
