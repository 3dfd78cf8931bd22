// Stand-in for the architecture-components Lifecycle (arch lifecycle 1.x): the lifecycle state
// of an owner such as an activity.
package app.core;

public abstract class Lifecycle {
    public abstract State getCurrentState();

    public enum State {
        DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED
    }
}
