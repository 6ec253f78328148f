/*
 * Keys the cache by the requested Class. The static synchronized method guards the map, so
 * concurrent first calls make just one instance.
 */
package net.jalvinex.base.service;

import java.util.HashMap;
import java.util.Map;

/** Hands out one shared instance of each service class, made on first use. */
public class ServiceFactory {
    private static final Map<Class<?>, Object> services = new HashMap<>();

    public static synchronized <T> T getService(Class<T> type) {
        Object service = services.get(type);
        if (service == null) {
            try {
                // Needs a no-argument constructor the caller can reach; otherwise the failure is
                // rethrown as IllegalStateException and nothing is cached.
                service = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + type.getName(), e);
            }
            services.put(type, service);
        }
        return type.cast(service);
    }
}
