// Stand-in for the event-bus library's annotated-method finder (Otto AnnotatedHandlerFinder):
// finds the @Subscribe methods declared by a listener's class.
package app.core;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class AnnotationScanner {
    private static final Map<Class<?>, Map<Class<?>, Set<Method>>> CACHE = new ConcurrentHashMap<>();

    private AnnotationScanner() {
    }

    private static Map<Class<?>, Set<Method>> subscriberMethods(Class<?> type) {
        Map<Class<?>, Set<Method>> methods = CACHE.get(type);
        if (methods == null) {
            methods = new HashMap<>();
            // Only the concrete class's own methods, as the library does.
            for (Method m : type.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscribe.class) && !m.isBridge()) {
                    Class<?>[] params = m.getParameterTypes();
                    // Only the argument count is checked here; Otto also rejects a @Subscribe
                    // method that is not public or whose argument type is an interface.
                    if (params.length != 1) {
                        throw new IllegalArgumentException("Method " + m + " has @Subscribe annotation but requires "
                                + params.length + " arguments.  Methods must require a single argument.");
                    }
                    methods.computeIfAbsent(params[0], k -> new HashSet<>()).add(m);
                }
            }
            CACHE.put(type, methods);
        }
        return methods;
    }

    static Map<Class<?>, Set<BusHandlers.EventHandler>> findSubscribers(Object listener) {
        Map<Class<?>, Set<BusHandlers.EventHandler>> found = new HashMap<>();
        for (Map.Entry<Class<?>, Set<Method>> e : subscriberMethods(listener.getClass()).entrySet()) {
            Set<BusHandlers.EventHandler> handlers = new HashSet<>();
            for (Method m : e.getValue()) {
                handlers.add(new BusHandlers.EventHandler(listener, m));
            }
            found.put(e.getKey(), handlers);
        }
        return found;
    }

    /** The app declares no producer methods, so there are none to find. */
    static Map<Class<?>, BusHandlers.EventProducer> findProducers(Object listener) {
        return Collections.emptyMap();
    }
}
