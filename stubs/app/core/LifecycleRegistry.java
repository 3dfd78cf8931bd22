// Stand-in for the architecture-components LifecycleRegistry (arch lifecycle 1.x): holds the
// owner's current state, moved by ReportFragment and markState.
package app.core;

public class LifecycleRegistry extends Lifecycle {
    private State state = State.INITIALIZED;

    /** The owner is the activity whose state this holds. */
    public LifecycleRegistry(LifecycleOwner owner) {
    }

    /**
     * This only stores the state, whereas the library also notifies observers.
     */
    public void markState(State state) {
        this.state = state;
    }

    @Override
    public State getCurrentState() {
        return state;
    }
}
