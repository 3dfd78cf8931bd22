// Stand-in for the architecture-components LifecycleOwner (arch lifecycle 1.x).
package app.core;

public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
