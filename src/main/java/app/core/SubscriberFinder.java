package app.core;

import java.util.Map;
import java.util.Set;

/**
 * Lookup strategy that lets subscriber and producer discovery be replaced.
 */
interface SubscriberFinder {
    /** Returns all subscribers for the given listener grouped by the type of event they handle. */
    Map<Class<?>, Set<BusHandlers.EventHandler>> findSubscribers(Object listener);

    /** Returns all producers for the given listener grouped by the type of event they produce. */
    Map<Class<?>, BusHandlers.EventProducer> findProducers(Object listener);

    /**
     * Default lookup hands both queries to AnnotationScanner.
     */
    SubscriberFinder DEFAULT = new SubscriberFinder() {

        @Override
        public Map<Class<?>, Set<BusHandlers.EventHandler>> findSubscribers(Object listener) {
            return AnnotationScanner.findSubscribers(listener);
        }

        @Override
        public Map<Class<?>, BusHandlers.EventProducer> findProducers(Object listener) {
            return AnnotationScanner.findProducers(listener);
        }
    };
}
