package app.core;

import com.telteno.key.internal.pojo.Entry;

import java.util.Comparator;

/** Orders entries by service name, ignoring case. */
public final class EntryComparator implements Comparator<Entry> {
    @Override
    public int compare(Entry a, Entry b) {
        String x = a.getService() == null ? "" : a.getService();
        String y = b.getService() == null ? "" : b.getService();
        return x.compareToIgnoreCase(y);
    }
}
