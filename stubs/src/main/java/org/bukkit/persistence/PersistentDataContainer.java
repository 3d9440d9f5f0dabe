// Stand-in of the Paper server API: named values kept on an entity or an item.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { values.put(key, value); }

    /** Null when the key is absent or holds another type. */
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = values.get(key);
        return type.getComplexType().isInstance(v) ? type.getComplexType().cast(v) : null;
    }

    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) { return get(key, type) != null; }
    public Set<NamespacedKey> getKeys() { return Set.copyOf(values.keySet()); }
    public void remove(NamespacedKey key) { values.remove(key); }

    /** Copies every value into the other container, over its own values when replace is set. */
    public void copyTo(PersistentDataContainer other, boolean replace) {
        values.forEach((k, v) -> {
            if (replace) other.values.put(k, v);
            else other.values.putIfAbsent(k, v);
        });
    }

    @Override public boolean equals(Object o) { return o instanceof PersistentDataContainer c && c.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
}
