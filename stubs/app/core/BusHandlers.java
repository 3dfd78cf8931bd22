// Stand-in for the event-bus library's internals (Otto EventHandler / EventProducer), under the
// names the app's SubscriberFinder uses.
package app.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class BusHandlers {
    private BusHandlers() {
    }

    /** One subscriber method bound to its target object. */
    static final class EventHandler {
        final Object target;
        final Method method;

        EventHandler(Object target, Method method) {
            this.target = target;
            this.method = method;
            method.setAccessible(true);
        }

        /**
         * An Error thrown by the method reaches Bus wrapped in InvocationTargetException, whereas
         * Otto's handler unwraps and rethrows an Error directly.
         */
        void handleEvent(Object event) throws InvocationTargetException {
            try {
                method.invoke(target, event);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof EventHandler && ((EventHandler) o).target == target && ((EventHandler) o).method.equals(method);
        }

        @Override
        public int hashCode() {
            return 31 * method.hashCode() + System.identityHashCode(target);
        }
    }

    /** A producer method; the app declares none, so none is made. */
    static final class EventProducer {
    }
}
