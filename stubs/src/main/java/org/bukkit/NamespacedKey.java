// Stand-in of the Paper server API: a "namespace:key" name, as keys of attribute modifiers and persistent data.
package org.bukkit;

import java.util.Locale;
import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    private final String namespace, key;

    public NamespacedKey(String namespace, String key) {
        if (!namespace.matches("[a-z0-9._-]+") || !key.matches("[a-z0-9._/-]+")) {
            throw new IllegalArgumentException("invalid key: " + namespace + ":" + key);
        }
        this.namespace = namespace;
        this.key = key;
    }

    /** The plugin's namespace is its name in lower case. */
    public NamespacedKey(Plugin plugin, String key) { this(plugin.getName().toLowerCase(Locale.ROOT), key); }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }

    public String getNamespace() { return namespace; }
    public String getKey() { return key; }
    public String value() { return key; }

    @Override public boolean equals(Object o) { return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key); }
    @Override public int hashCode() { return namespace.hashCode() * 31 + key.hashCode(); }
    @Override public String toString() { return namespace + ":" + key; }
}
