// Stand-in for the event-bus library's ThreadEnforcer (Otto): checks the thread a bus is used on.
package app.core;

/**
 * Otto's ThreadEnforcer offers ANY and MAIN, and a default Bus enforces MAIN, while this DEFAULT
 * checks nothing.
 */
public interface ThreadEnforcer {
    void enforce(Bus bus);

    /** Allows any thread: events are delivered on the posting thread. */
    ThreadEnforcer DEFAULT = new ThreadEnforcer() {
        @Override
        public void enforce(Bus bus) {
        }
    };
}
