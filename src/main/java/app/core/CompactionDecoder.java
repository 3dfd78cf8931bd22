/*
 * Turns a codeword array into text by walking it once and sending each control codeword (900 or
 * above) to a routine that consumes a run of codewords and returns the index where the caller
 * resumes. Element 0 holds the end bound that every loop stops at. Text, byte and numeric runs all
 * append to one shared StringBuilder. The charset chosen by a 927 codeword applies to later byte
 * runs, and a 928 codeword fills the SegmentInfo attached to the result. A routine that meets a
 * codeword it does not handle steps its index back by one, so decode reads that codeword next.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

final class CompactionDecoder {
    /**
     * Tables indexed by a base-30 text value: PUNCT_CHARS holds 29 characters (0 to 28) and
     * MIXED_CHARS holds 25 (0 to 24), matching the swtch < 29 and swtch < 25 bounds in
     * textCompaction.
     */
    private static final char[] PUNCT_CHARS;
    private static final char[] MIXED_CHARS;
    /**
     * Powers 900^0 through 900^15, indexed by digit position in decodeBase900; numeric groups of
     * at most 15 codewords need at most index 14.
     */
    private static final BigInteger[] BASE900_POWERS;

    static {
        PUNCT_CHARS = ";<>@[\\]_`~!\r\t,:\n-.$/\"|*()?{}'".toCharArray();
        MIXED_CHARS = "0123456789&\r\t,:#-.$/+%*=^".toCharArray();
        BASE900_POWERS = new BigInteger[16];
        CompactionDecoder.BASE900_POWERS[0] = BigInteger.ONE;
        final BigInteger base = BigInteger.valueOf(900L);
        CompactionDecoder.BASE900_POWERS[1] = base;
        int i = 2;
        while (i < 16) {
            CompactionDecoder.BASE900_POWERS[i] = CompactionDecoder.BASE900_POWERS[i - 1].multiply(base);
            ++i;
        }
    }

    /**
     * Reads codewords from index 1 up to the bound codewords[0] and throws FormatException on a
     * rejected control codeword, on a run that reaches the array end, or when no character is
     * produced.
     */
    static Pdf417Decoding.DecodeResult decode(final int[] codewords, final String ecLevel) throws FormatException {
        // Byte runs decode as ISO-8859-1 until a 927 codeword replaces the charset for the rest of
        // the stream.
        Charset encoding = StandardCharsets.ISO_8859_1;
        int codeIndex = 2;
        int code = codewords[1];
        // Two characters per codeword is the most text compaction can produce from one codeword.
        final StringBuilder result = new StringBuilder(codewords.length << 1);
        final SegmentInfo segInfo = new SegmentInfo();
        while (codeIndex < codewords[0]) {
            switch (code) {
                case 900: {
                    codeIndex = textCompaction(codewords, codeIndex, result);
                    break;
                }
                case 901:
                case 924: {
                    codeIndex = byteCompaction(code, codewords, encoding, codeIndex, result);
                    break;
                }
                case 902: {
                    codeIndex = numericCompaction(codewords, codeIndex, result);
                    break;
                }
                case 913: {
                    // A 913 outside a text run appends the following codeword as one raw char.
                    result.append((char) codewords[codeIndex++]);
                    break;
                }
                case 922:
                case 923: {
                    // 922 and 923 are handled only inside parseEci, so meeting them at this level
                    // is rejected.
                    throw FormatException.create();
                }
                case 926: {
                    // The control codeword is already consumed, so this skips the two codewords
                    // after it; 925 below skips one.
                    codeIndex += 2;
                    break;
                }
                case 925: {
                    ++codeIndex;
                    break;
                }
                case 927: {
                    // The next codeword selects a charset through EciCharsets, and Charset.forName
                    // resolves it again by name.
                    encoding = Charset.forName(EciCharsets.getCharset(codewords[codeIndex++]).name());
                    break;
                }
                case 928: {
                    codeIndex = parseEci(codewords, codeIndex, segInfo);
                    break;
                }
                default: {
                    // A data codeword was already consumed as code, so stepping back lets
                    // textCompaction read it as data. On a stream that opens with text, code is
                    // codewords[1] and codeIndex goes from 2 back to 1.
                    --codeIndex;
                    codeIndex = textCompaction(codewords, codeIndex, result);
                    break;
                }
            }
            // Guards the read below: if a handler consumed codewords up to the array end, there is
            // no next code and the stream is rejected.
            if (codeIndex >= codewords.length) {
                throw FormatException.create();
            }
            code = codewords[codeIndex++];
        }
        // A stream that yields no characters is rejected rather than returned as an empty string.
        if (result.length() == 0) {
            throw FormatException.create();
        }
        final Pdf417Decoding.DecodeResult decoderResult = new Pdf417Decoding.DecodeResult(null, result.toString(), null, ecLevel);
        // segInfo is attached even when no 928 codeword filled it.
        decoderResult.segmentInfo = segInfo;
        return decoderResult;
    }

    /**
     * Reads two codewords as a base-900 number for segInfo.eci, then a text run for segInfo.text,
     * then an optional trailer, and returns the index after the consumed codewords. Example:
     * codewords 1 and 124 give 1*900+124 = 1024; decodeBase900 drops the leading 1 and "024"
     * parses to 24.
     */
    private static int parseEci(final int[] codewords, int codeIndex, final SegmentInfo segInfo) throws FormatException {
        // Both number codewords must lie before the end bound.
        if (codeIndex + 2 > codewords[0]) {
            throw FormatException.create();
        }
        final int[] eciDigits = new int[2];
        for (int index = 0; index < 2; ++index, ++codeIndex) {
            eciDigits[index] = codewords[codeIndex];
        }
        segInfo.eci = Integer.parseInt(decodeBase900(eciDigits, 2));
        final StringBuilder result = new StringBuilder();
        codeIndex = textCompaction(codewords, codeIndex, result);
        segInfo.text = result.toString();
        // Only 922 and 923 are consumed here; any other codeword is left for decode.
        switch (codewords[codeIndex]) {
            case 922: {
                ++codeIndex;
                segInfo.terminated = true;
                break;
            }
            case 923: {
                ++codeIndex;
                boolean loop = false;
                // Sized for every codeword left before the end bound, which is the most that can
                // be under 900.
                final int[] buffer = new int[codewords[0] - codeIndex];
                int count = 0;
                while (codeIndex < codewords[0] && !loop) {
                    int code;
                    if ((code = codewords[codeIndex++]) < 900) {
                        buffer[count++] = code;
                    }
                    else {
                        switch (code) {
                            case 922: {
                                // The codeword after 922 is skipped too, and continue then leaves
                                // the loop because loop is now true.
                                ++codeIndex;
                                loop = true;
                                segInfo.terminated = true;
                                continue;
                            }
                            default: {
                                // Any other codeword of 900 or above inside the trailer is a
                                // format error.
                                throw FormatException.create();
                            }
                        }
                    }
                }
                // extra keeps only the collected values, trimmed to count.
                segInfo.extra = Arrays.copyOf(buffer, count);
                break;
            }
        }
        return codeIndex;
    }

    /**
     * Works in two passes. The first expands codewords into base-30 values until it meets a
     * codeword owned by another routine. The second runs the sub-mode state machine over those
     * values. Returns the index of the stopping codeword, or the end bound.
     */
    private static int textCompaction(final int[] codewords, int codeIndex, final StringBuilder result) {
        // Each codeword yields at most two values, so twice the remaining count always fits.
        // byteCompactionData shares the same indices, so a 913 marker at position n finds its raw
        // value at n.
        final int[] textCompactionData = new int[codewords[0] - codeIndex << 1];
        final int[] byteCompactionData = new int[codewords[0] - codeIndex << 1];
        int count = 0;
        boolean end = false;
        while (codeIndex < codewords[0] && !end) {
            int i;
            if ((i = codewords[codeIndex++]) < 900) {
                // High and low base-30 digits: 871 gives 29 and 1.
                textCompactionData[count] = i / 30;
                textCompactionData[count + 1] = i % 30;
                count += 2;
            }
            else {
                switch (i) {
                    case 913: {
                        textCompactionData[count] = 913;
                        // The codeword after 913 is kept whole as a raw value, not split.
                        byteCompactionData[count] = codewords[codeIndex++];
                        ++count;
                        break;
                    }
                    case 900: {
                        textCompactionData[count++] = 900;
                        break;
                    }
                    case 901:
                    case 902:
                    case 922:
                    case 923:
                    case 924:
                    case 928: {
                        // Step back so decode sees this codeword and dispatches it. Codewords of
                        // 900 or above that are not listed in this switch are consumed without
                        // output.
                        --codeIndex;
                        end = true;
                        break;
                    }
                }
            }
        }
        // Every run starts in UPPER; the case labels 1 to 6 below are the Mode values. A 900
        // marker resets to UPPER in every mode. priorToShiftMode records the mode a one-value
        // shift (ALPHA or PUNCT_SHIFT) returns to.
        int subMode = Mode.UPPER;
        int priorToShiftMode = Mode.UPPER;
        for (int index = 0; index < count; ++index) {
            final int swtch = textCompactionData[index];
            // ch stays '\0' for latches, shifts and 913 values, which either append nothing or
            // append directly.
            char ch = '\0';
            switch (subMode) {
                // Values 0 to 25 are A to Z, 26 is a space, 27 latches LOWER, 28 latches MIXED,
                // and 29 shifts to punctuation for one value. Example: 871 gives 29 then 1, which
                // appends '<' and returns to UPPER.
                case 1: {
                    if (swtch < 26) {
                        ch = (char) (swtch + 'A');
                        break;
                    }
                    switch (swtch) {
                        case 27: {
                            subMode = Mode.LOWER;
                            break;
                        }
                        case 28: {
                            subMode = Mode.MIXED;
                            break;
                        }
                        case 29: {
                            priorToShiftMode = subMode;
                            subMode = Mode.PUNCT_SHIFT;
                            break;
                        }
                        case 913: {
                            result.append((char) byteCompactionData[index]);
                            break;
                        }
                        case 900: {
                            subMode = Mode.UPPER;
                            break;
                        }
                        case 26: {
                            ch = ' ';
                            break;
                        }
                    }
                    break;
                }
                // Here 27 shifts to uppercase for one value (ALPHA); in UPPER the same value
                // latches to lowercase.
                case 2: {
                    if (swtch < 26) {
                        ch = (char) (swtch + 'a');
                        break;
                    }
                    switch (swtch) {
                        case 913: {
                            result.append((char) byteCompactionData[index]);
                            break;
                        }
                        case 27: {
                            priorToShiftMode = subMode;
                            subMode = Mode.ALPHA;
                            break;
                        }
                        case 28: {
                            subMode = Mode.MIXED;
                            break;
                        }
                        case 29: {
                            priorToShiftMode = subMode;
                            subMode = Mode.PUNCT_SHIFT;
                            break;
                        }
                        case 900: {
                            subMode = Mode.UPPER;
                            break;
                        }
                        case 26: {
                            ch = ' ';
                            break;
                        }
                    }
                    break;
                }
                // Values 0 to 24 index MIXED_CHARS; 25 latches PUNCT, 27 latches LOWER and 28
                // latches UPPER.
                case 3: {
                    if (swtch < 25) {
                        ch = CompactionDecoder.MIXED_CHARS[swtch];
                        break;
                    }
                    switch (swtch) {
                        case 913: {
                            result.append((char) byteCompactionData[index]);
                            break;
                        }
                        case 29: {
                            priorToShiftMode = subMode;
                            subMode = Mode.PUNCT_SHIFT;
                            break;
                        }
                        case 26: {
                            ch = ' ';
                            break;
                        }
                        case 900: {
                            subMode = Mode.UPPER;
                            break;
                        }
                        case 25: {
                            subMode = Mode.PUNCT;
                            break;
                        }
                        case 28: {
                            subMode = Mode.UPPER;
                            break;
                        }
                        case 27: {
                            subMode = Mode.LOWER;
                            break;
                        }
                    }
                    break;
                }
                // Latched punctuation stays in force until 29 or 900 returns to UPPER.
                case 4: {
                    if (swtch < 29) {
                        ch = CompactionDecoder.PUNCT_CHARS[swtch];
                        break;
                    }
                    switch (swtch) {
                        case 913: {
                            result.append((char) byteCompactionData[index]);
                            break;
                        }
                        case 29: {
                            subMode = Mode.UPPER;
                            break;
                        }
                        case 900: {
                            subMode = Mode.UPPER;
                            break;
                        }
                    }
                    break;
                }
                case 5: {
                    // A one-value shift restores the earlier mode before handling the value, so
                    // only this value is affected; a 900 then overrides it with UPPER.
                    subMode = priorToShiftMode;
                    if (swtch < 26) {
                        ch = (char) (swtch + 'A');
                        break;
                    }
                    switch (swtch) {
                        case 900: {
                            subMode = Mode.UPPER;
                            break;
                        }
                        case 26: {
                            ch = ' ';
                            break;
                        }
                    }
                    break;
                }
                case 6: {
                    subMode = priorToShiftMode;
                    if (swtch < 29) {
                        ch = CompactionDecoder.PUNCT_CHARS[swtch];
                        break;
                    }
                    switch (swtch) {
                        case 913: {
                            result.append((char) byteCompactionData[index]);
                            break;
                        }
                        case 29: {
                            subMode = Mode.UPPER;
                            break;
                        }
                        case 900: {
                            subMode = Mode.UPPER;
                            break;
                        }
                    }
                    break;
                }
            }
            if (ch != '\0') {
                result.append(ch);
            }
        }
        return codeIndex;
    }

    /**
     * Packs each group of five codewords into six bytes. 900^5 = 590,490,000,000,000 is larger
     * than 256^6 = 281,474,976,710,656, so five base-900 digits hold six bytes and fit in a long.
     * The bytes are decoded with encoding and appended, and the return value is the index of the
     * first codeword not consumed.
     */
    private static int byteCompaction(final int mode, final int[] codewords, final Charset encoding, int codeIndex, final StringBuilder result) {
        try {
            final ByteArrayOutputStream decodedBytes = new ByteArrayOutputStream();
            int count = 0;
            long value = 0L;
            boolean end = false;
            switch (mode) {
                // In mode 924 every fifth data codeword flushes the accumulated value as six
                // big-endian bytes.
                case 924: {
                    while (codeIndex < codewords[0] && !end) {
                        int code;
                        if ((code = codewords[codeIndex++]) < 900) {
                            ++count;
                            value = 900L * value + code;
                        }
                        else {
                            switch (code) {
                                case 922:
                                case 923:
                                case 924:
                                case 928: {
                                    --codeIndex;
                                    end = true;
                                    break;
                                }
                                case 900:
                                case 901:
                                case 902: {
                                    --codeIndex;
                                    end = true;
                                    break;
                                }
                            }
                        }
                        if (count % 5 == 0 && count > 0) {
                            for (int j = 0; j < 6; ++j) {
                                // j = 0 shifts by 40 bits for the high byte, and j = 5 shifts by 0
                                // for the low byte.
                                decodedBytes.write((byte) (value >> 8 * (5 - j)));
                            }
                            value = 0L;
                            count = 0;
                        }
                    }
                    break;
                }
                // Mode 901 reads one codeword ahead. A group of five is packed into six bytes only
                // when a further data codeword follows it. Whatever is left in byteCompactionData
                // at the end is written as one byte per codeword.
                case 901: {
                    int j = 0;
                    final int[] byteCompactionData = new int[6];
                    int nextCode = codewords[codeIndex++];
                    while (codeIndex < codewords[0] && !end) {
                        byteCompactionData[j++] = nextCode;
                        value = 900L * value + nextCode;
                        switch (nextCode = codewords[codeIndex++]) {
                            case 922:
                            case 923:
                            case 924:
                            case 928: {
                                --codeIndex;
                                end = true;
                                break;
                            }
                            case 900:
                            case 901:
                            case 902: {
                                --codeIndex;
                                end = true;
                                break;
                            }
                            default: {
                                if ((++count) % 5 == 0 && count > 0) {
                                    for (int k = 0; k < 6; ++k) {
                                        decodedBytes.write((byte) (value >> 8 * (5 - k)));
                                    }
                                    value = 0L;
                                    j = 0;
                                    break;
                                }
                                break;
                            }
                        }
                    }
                    // At the end bound the last lookahead codeword was read but never stored, so
                    // it is added as a final single byte if it is data.
                    if (codeIndex == codewords[0] && nextCode < 900) {
                        byteCompactionData[j++] = nextCode;
                    }
                    for (int k = 0; k < j; ++k) {
                        decodedBytes.write((byte) byteCompactionData[k]);
                    }
                    break;
                }
            }
            // This conversion is where the charset chosen by a 927 codeword in decode takes
            // effect.
            result.append(new String(decodedBytes.toByteArray(), encoding));
        } catch (Throwable t) {
            // Any exception, checked ones included, is rethrown unchanged without being declared.
            throw rethrow(t);
        }
        return codeIndex;
    }

    /**
     * Collects up to 15 codewords per group and appends each group's base-900 value as decimal
     * digits with the leading 1 removed. A group is flushed when it reaches 15, when a 902
     * codeword arrives or at the end; the 902 itself is consumed.
     */
    private static int numericCompaction(final int[] codewords, int codeIndex, final StringBuilder result) throws FormatException {
        int count = 0;
        boolean end = false;
        final int[] numericCompactionData = new int[15];
        while (codeIndex < codewords[0] && !end) {
            final int code = codewords[codeIndex++];
            // Reaching the end bound marks this as the last codeword, so a partial group is still
            // flushed.
            if (codeIndex == codewords[0]) {
                end = true;
            }
            if (code < 900) {
                numericCompactionData[count] = code;
                ++count;
            }
            else {
                switch (code) {
                    case 922:
                    case 923:
                    case 928: {
                        // Codewords owned by other routines are pushed back for decode to
                        // dispatch.
                        --codeIndex;
                        end = true;
                        break;
                    }
                    case 900:
                    case 901:
                    case 924: {
                        --codeIndex;
                        end = true;
                        break;
                    }
                }
            }
            if ((count % 15 == 0 || code == 902 || end) && count > 0) {
                result.append(decodeBase900(numericCompactionData, count));
                count = 0;
            }
        }
        return codeIndex;
    }

    /**
     * Sums each codeword times 900^(count-1-i), most significant first. The decimal form must
     * begin with 1, and that digit is dropped so leading zeros survive: codewords 1 and 124 give
     * 1024 and return "024", while 1 and 0 give 900 and throw.
     */
    private static String decodeBase900(final int[] codewords, final int count) throws FormatException {
        BigInteger result = BigInteger.ZERO;
        for (int i = 0; i < count; ++i) {
            result = result.add(CompactionDecoder.BASE900_POWERS[count - i - 1].multiply(BigInteger.valueOf(codewords[i])));
        }
        final String resultString = result.toString();
        if (resultString.charAt(0) != '1') {
            throw FormatException.create();
        }
        return resultString.substring(1);
    }

    // Rethrows any throwable without the compiler requiring it to be declared
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        // The cast to T is erased at runtime, so t is thrown as it is; the RuntimeException return
        // type only lets callers write throw rethrow(t).
        throw (T) t;
    }

    /**
     * The values must stay 1 to 6 because textCompaction switches on the literal labels 1 to 6,
     * not on these names.
     */
    static final class Mode {
        public static final int UPPER = 1;
        public static final int LOWER = 2;
        public static final int MIXED = 3;
        public static final int PUNCT = 4;
        public static final int ALPHA = 5;
        public static final int PUNCT_SHIFT = 6;

        protected Mode() {
        }
    }
}
