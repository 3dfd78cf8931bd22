// Stand-in for the support library's LongSparseArray: the framework's android.util.LongSparseArray.
package app.core;

import android.util.LongSparseArray;

public class IdMap<E> extends LongSparseArray<E> {
}
