package com.solsabex.framework.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LruMap: a LinkedHashMap that exposes its eldest entry, the least recently used one in access
 * order.
 */
public class LruMap<K, V> extends LinkedHashMap<K, V> {

    public LruMap(int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
    }

    /**
     * Returns null when the map is empty. With accessOrder true this is the least recently
     * accessed entry; with false it is the earliest inserted.
     */
    public Map.Entry<K, V> eldest() {
        return isEmpty() ? null : entrySet().iterator().next();
    }
}
