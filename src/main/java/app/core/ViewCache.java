package app.core;

import android.util.SparseArray;
import android.view.View;

/**
 * Per-view lookups: values by view, views by id, recycled views, and views by string tag.
 */
final class ViewCache {
    final SimpleMap<View, ViewValues> viewProperties = new SimpleMap<>();
    final SparseArray<View> viewsById = new SparseArray<>();
    final IdMap<View> recycledViews = new IdMap<>();
    final SimpleMap<String, View> viewsByTag = new SimpleMap<>();
}
