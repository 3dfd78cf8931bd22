/*
 * Stores each node's dependency list in a compact map and orders the nodes so that every node
 * follows its dependencies. The ordering uses a depth-first walk that throws on cycles.
 * getDependents searches in the reverse direction by scanning every list. The sorted list and the
 * visiting set are fields reused across calls.
 */
package app.core;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class DependencyGraph<T> {
    public final ObjectPools.Pool<ArrayList<T>> listPool = new ObjectPools.SimplePool<>(10);
    public final CompactArrayMap<T, ArrayList<T>> dependencies = new CompactArrayMap<>();
    private final ArrayList<T> sorted = new ArrayList<>();
    private final HashSet<T> visiting = new HashSet<>();

    /**
     * Returns the keys whose lists contain value, or null rather than an empty list when none do.
     */
    public final List<T> getDependents(T value) {
        List<T> result = null;

        final int count = this.dependencies.size();
        for (int i = 0; i < count; i++) {
            // Keys are stored at even indices, their values right after them
            final AbstractCollection<T> values = (ArrayList<T>) this.dependencies.keyValues[(i << 1) + 1];
            if (values != null) {
                if (values.contains(value)) {
                    if (result == null) {
                        result = new ArrayList<>();
                    }

                    result.add((T) this.dependencies.keyValues[i << 1]);
                }
            }
        }

        return result;
    }

    /**
     * The returned list is the graph's own field and is cleared on the next call. Example: A
     * depends on B and B depends on C, which gives C, B, A.
     */
    public final ArrayList<T> getSortedList() {
        this.sorted.clear();
        this.visiting.clear();

        int count = this.dependencies.size();
        for (int i = 0; i < count; i++) {
            this.visit((T) this.dependencies.keyValues[i << 1], this.sorted, this.visiting);
        }

        return this.sorted;
    }

    private void visit(T value, ArrayList<T> sortedList, HashSet<T> visiting) {
        // Nodes already emitted are skipped, so shared dependencies appear once; nodes that are
        // never keys still get added here.
        if (!sortedList.contains(value)) {
            if (visiting.contains(value)) {
                throw new RuntimeException("This graph contains cyclic dependencies");
            } else {
                visiting.add(value);
                ArrayList<T> dependencies = this.dependencies.get(value);
                if (dependencies != null) {
                    int count = dependencies.size();

                    for (int i = 0; i < count; ++i) {
                        this.visit(dependencies.get(i), sortedList, visiting);
                    }
                }

                visiting.remove(value);
                sortedList.add(value);
            }
        }
    }
}
