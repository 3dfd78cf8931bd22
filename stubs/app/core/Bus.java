// Stand-in for the event-bus library's Bus (Otto): delivers each posted event, on the posting
// thread, to the registered @Subscribe methods whose parameter type is the event's class or one
// of its supertypes.
package app.core;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayDeque;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class Bus {
    private final Map<Class<?>, Set<BusHandlers.EventHandler>> handlersByType = new ConcurrentHashMap<>();
    private final ThreadEnforcer enforcer;
    private final SubscriberFinder finder = SubscriberFinder.DEFAULT;
    private final ThreadLocal<Queue<Object[]>> queue = ThreadLocal.withInitial(ArrayDeque::new);
    private final ThreadLocal<Boolean> dispatching = ThreadLocal.withInitial(() -> false);

    public Bus(ThreadEnforcer enforcer) {
        this.enforcer = enforcer;
    }

    public void register(Object object) {
        enforcer.enforce(this);
        for (Map.Entry<Class<?>, Set<BusHandlers.EventHandler>> e : finder.findSubscribers(object).entrySet()) {
            handlersByType.computeIfAbsent(e.getKey(), k -> new CopyOnWriteArraySet<>()).addAll(e.getValue());
        }
    }

    /**
     * An object that was never registered is skipped silently, whereas Otto's unregister throws
     * IllegalArgumentException for it.
     */
    public void unregister(Object object) {
        enforcer.enforce(this);
        for (Map.Entry<Class<?>, Set<BusHandlers.EventHandler>> e : finder.findSubscribers(object).entrySet()) {
            Set<BusHandlers.EventHandler> current = handlersByType.get(e.getKey());
            if (current != null) {
                current.removeAll(e.getValue());
            }
        }
    }

    /**
     * An event that no handler takes is dropped here, whereas Otto would post a DeadEvent wrapping
     * it.
     */
    public void post(Object event) {
        enforcer.enforce(this);
        Set<Class<?>> types = new LinkedHashSet<>();
        collectTypes(event.getClass(), types);
        for (Class<?> type : types) {
            Set<BusHandlers.EventHandler> handlers = handlersByType.get(type);
            if (handlers != null) {
                for (BusHandlers.EventHandler h : handlers) {
                    queue.get().add(new Object[]{event, h});
                }
            }
        }
        dispatchQueued();
    }

    /** Events posted from inside a handler run after the current one, in posting order. */
    private void dispatchQueued() {
        if (dispatching.get()) {
            return;
        }
        dispatching.set(true);
        try {
            Object[] item;
            while ((item = queue.get().poll()) != null) {
                BusHandlers.EventHandler h = (BusHandlers.EventHandler) item[1];
                Set<BusHandlers.EventHandler> live = handlersByType.get(h.method.getParameterTypes()[0]);
                if (live == null || !live.contains(h)) {
                    continue; // unregistered meanwhile
                }
                try {
                    h.handleEvent(item[0]);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException("Could not dispatch event: " + item[0].getClass() + " to handler " + h.method, e.getCause());
                }
            }
        } finally {
            dispatching.set(false);
        }
    }

    private static void collectTypes(Class<?> type, Set<Class<?>> out) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            if (out.add(c)) {
                for (Class<?> i : c.getInterfaces()) {
                    collectTypes(i, out);
                }
            }
        }
    }
}
