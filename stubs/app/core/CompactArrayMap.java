// Stand-in for the support library's SimpleArrayMap: keys and values in one array, each key at an
// even index and its value right after it.
package app.core;

import java.util.Objects;

public class CompactArrayMap<K, V> {
    Object[] keyValues = new Object[0];

    public int size() {
        return keyValues.length / 2;
    }

    @SuppressWarnings("unchecked")
    public V get(Object key) {
        // This is a linear scan over the keys, whereas SimpleArrayMap binary-searches the key
        // hashes first.
        for (int i = 0; i < keyValues.length; i += 2) {
            if (Objects.equals(keyValues[i], key)) {
                return (V) keyValues[i + 1];
            }
        }
        return null;
    }
}
