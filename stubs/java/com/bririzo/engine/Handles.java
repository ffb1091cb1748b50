/*
 * Stand-in for the native PDF engine: its handle table. Every native pointer that crosses the
 * bridge is a key into this table, never 0 for a live object; 0 or an unknown key finds nothing.
 */
package com.bririzo.engine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class Handles {
    private static final Map<Long, Object> TABLE = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    private Handles() {
    }

    static long put(Object object) {
        long handle = NEXT.getAndIncrement();
        TABLE.put(handle, object);
        return handle;
    }

    /**
     * @return the object behind the handle, or null when there is none of that type
     */
    static <T> T get(long handle, Class<T> type) {
        Object object = TABLE.get(handle);
        return type.isInstance(object) ? type.cast(object) : null;
    }

    static boolean remove(long handle) {
        return TABLE.remove(handle) != null;
    }
}
