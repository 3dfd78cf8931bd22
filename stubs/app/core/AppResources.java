// Stand-in for the event-bus library's internals (Otto EventHandler / EventProducer), under the
// names the first-commit SubscriberFinder uses.
package app.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class AppResources {
    private AppResources() {
    }

    /** One subscriber method bound to its target object. */
    static final class LayoutIds {
        final Object target;
        final Method method;

        LayoutIds(Object target, Method method) {
            this.target = target;
            this.method = method;
            method.setAccessible(true);
        }

        void handleEvent(Object event) throws InvocationTargetException {
            try {
                method.invoke(target, event);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof LayoutIds && ((LayoutIds) o).target == target && ((LayoutIds) o).method.equals(method);
        }

        @Override
        public int hashCode() {
            return 31 * method.hashCode() + System.identityHashCode(target);
        }
    }

    /** A producer method; the app declares none, so none is made. */
    static final class Producer {
    }
}
