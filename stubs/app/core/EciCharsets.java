// Stand-in for the barcode library's ECI table that the app's CompactionDecoder asks for a
// character set: the served com.google.zxing.common.CharacterSetECI; a number it doesn't know is
// FormatException.
package app.core;

import com.google.zxing.common.CharacterSetECI;

import java.nio.charset.Charset;

final class EciCharsets {
    static Charset getCharset(int value) throws FormatException {
        try {
            CharacterSetECI eci = CharacterSetECI.getCharacterSetECIByValue(value);
            if (eci != null) {
                return eci.getCharset();
            }
        } catch (com.google.zxing.FormatException e) {
            // out of range: the same as unknown
        }
        throw FormatException.create();
    }
}
