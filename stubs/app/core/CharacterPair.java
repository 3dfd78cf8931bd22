// Stand-in for the barcode library's RSS-expanded character pair (ZXing's ExpandedPair, not public
// in the served jar): a left and a right character (the first commit's Range copy of its data
// character) and the finder pattern between them (the DecodeHints copy), any of them absent.
package app.core;

import java.util.Objects;

final class CharacterPair {
    final Range leftChar;
    final Range rightChar;
    final DecodeHints finderPattern;

    CharacterPair(Range leftChar, Range rightChar, DecodeHints finderPattern) {
        this.leftChar = leftChar;
        this.rightChar = rightChar;
        this.finderPattern = finderPattern;
    }

    @Override
    public String toString() {
        return "[ " + leftChar + " , " + rightChar + " : " + (finderPattern == null ? "null" : finderPattern.key) + " ]";
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CharacterPair)) {
            return false;
        }
        CharacterPair that = (CharacterPair) o;
        return Objects.equals(leftChar, that.leftChar) && Objects.equals(rightChar, that.rightChar)
                && Objects.equals(finderPattern, that.finderPattern);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(leftChar) ^ Objects.hashCode(rightChar) ^ Objects.hashCode(finderPattern);
    }
}
