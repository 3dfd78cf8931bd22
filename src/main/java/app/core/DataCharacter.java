/*
 * Immutable pair of ints with value-based equality, formatted as "value(checksumValue)". No range
 * is checked on either number.
 */
package app.core;

public class DataCharacter {

    public final int value;
    public final int checksumValue;

    public DataCharacter(int value, int checksumValue) {
        this.value = value;
        this.checksumValue = checksumValue;
    }

    @Override
    public final String toString() {
        // Formats as value(checksumValue), for example "3(4)".
        return value + "(" + checksumValue + ')';
    }

    @Override
    public final boolean equals(Object o) {
        // instanceof also rejects null.
        if (!(o instanceof DataCharacter)) {
            return false;
        }
        DataCharacter that = (DataCharacter) o;
        // Both fields must match; only the field values matter, not identity.
        return value == that.value && checksumValue == that.checksumValue;
    }

    @Override
    public final int hashCode() {
        // DataCharacter(a, b) and DataCharacter(b, a) hash the same. This is allowed because only
        // equal values must collide.
        return this.value ^ this.checksumValue;
    }
}
