/*
 * Comparator for sorting entries by service name, case-insensitively, with null names treated as
 * empty.
 */
package app.core;

import com.telteno.key.internal.pojo.Entry;

import java.util.Comparator;

/**
 * Orders entries by service name ignoring case, as the vault list does; an entry without a name
 * (a deleted one) sorts as an empty name.
 */
public final class EntryComparator implements Comparator<Entry> {
    @Override
    public int compare(Entry left, Entry right) {
        String a = left.getService() == null ? "" : left.getService();
        String b = right.getService() == null ? "" : right.getService();
        // Example: "bank" sorts after "Alpha", and "abc" compares equal to "ABC", so their order
        // is left to the sort.
        return a.compareToIgnoreCase(b);
    }
}
