// Stand-in for the support library's Pools: the pool types DependencyGraph names (it takes from
// and returns to its pool nowhere).
package app.core;

public final class ObjectPools {
    private ObjectPools() {
    }

    public interface Pool<T> {
    }

    /**
     * Stores nothing and has no acquire or release, unlike the library's SimplePool.
     */
    public static class SimplePool<T> implements Pool<T> {
        /** Keeps at most maxPoolSize instances. */
        public SimplePool(int maxPoolSize) {
            if (maxPoolSize <= 0) {
                throw new IllegalArgumentException("The max pool size must be > 0");
            }
        }
    }
}
