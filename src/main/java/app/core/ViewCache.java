package app.core;

import android.util.SparseArray;
import android.view.View;

/**
 * Per-view lookups: values by view, views by id, recycled views, and views by string tag.
 */
final class ViewCache {
    final KeyedMap<View, ViewValues> viewProperties = new KeyedMap<>();
    final SparseArray<View> viewsById = new SparseArray<>();
    final IdMap<View> recycledViews = new IdMap<>();
    final KeyedMap<String, View> viewsByTag = new KeyedMap<>();
}
