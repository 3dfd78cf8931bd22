/*
 * Holder of four package-visible maps with no behavior of its own: TransitionValues per View, and
 * Views keyed by int, by long and by String, which callers fill and read directly.
 */
package app.core;

import android.transition.TransitionValues;
import android.util.ArrayMap;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.view.View;

final class ViewCache {
    final ArrayMap<View, TransitionValues> viewProperties = new ArrayMap<>();
    final SparseArray<View> viewsById = new SparseArray<>();
    final LongSparseArray<View> recycledViews = new LongSparseArray<>();
    final ArrayMap<String, View> viewsByTag = new ArrayMap<>();
}
