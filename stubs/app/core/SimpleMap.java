// Stand-in for the support library's SimpleArrayMap: a plain map.
package app.core;

import java.util.HashMap;

public class SimpleMap<K, V> extends HashMap<K, V> {
}
