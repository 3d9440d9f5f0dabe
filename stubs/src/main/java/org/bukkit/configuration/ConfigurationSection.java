// Stand-in of the Paper server API: a tree of configuration values read and written by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** The keys of this section; deep also lists the paths inside its subsections. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            keys.add(e.getKey());
            if (deep && e.getValue() instanceof ConfigurationSection s) {
                for (String k : s.getKeys(true)) keys.add(e.getKey() + "." + k);
            }
        }
        return keys;
    }

    public boolean contains(String path) { return get(path) != null; }

    public Object get(String path) { return get(path, null); }

    public Object get(String path, Object def) {
        String[] parts = path.split("\\.");
        ConfigurationSection s = this;
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(s.values.get(parts[i]) instanceof ConfigurationSection next)) return def;
            s = next;
        }
        Object value = s.values.get(parts[parts.length - 1]);
        return value == null ? def : value;
    }

    /** Null removes the value; a map becomes a subsection; missing sections on the way are made. */
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        ConfigurationSection s = this;
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(s.values.get(parts[i]) instanceof ConfigurationSection)) s.values.put(parts[i], new ConfigurationSection());
            s = (ConfigurationSection) s.values.get(parts[i]);
        }
        String key = parts[parts.length - 1];
        if (value == null) {
            s.values.remove(key);
        } else if (value instanceof Map<?, ?> map) {
            ConfigurationSection child = new ConfigurationSection();
            child.fill(map);
            s.values.put(key, child);
        } else {
            s.values.put(key, value);
        }
    }

    public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object v = get(path);
        return v == null || v instanceof ConfigurationSection ? def : v.toString();
    }

    public int getInt(String path) { return getInt(path, 0); }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }

    public long getLong(String path) { return getLong(path, 0); }
    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }

    public double getDouble(String path) { return getDouble(path, 0); }
    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }

    public boolean getBoolean(String path) { return getBoolean(path, false); }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    public List<?> getList(String path) { return get(path) instanceof List<?> l ? l : null; }

    /** Strings, numbers and booleans of the list as text; a missing list gives an empty one. */
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (getList(path) != null) {
            for (Object o : getList(path)) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean) out.add(o.toString());
            }
        }
        return out;
    }

    /** Numbers and numeric strings of the list; a missing list gives an empty one. */
    public List<Integer> getIntegerList(String path) {
        List<Integer> out = new ArrayList<>();
        if (getList(path) != null) {
            for (Object o : getList(path)) {
                if (o instanceof Number n) {
                    out.add(n.intValue());
                } else if (o instanceof String s) {
                    try {
                        out.add(Integer.valueOf(s.trim()));
                    } catch (NumberFormatException ignored) {
                        // Not a number: left out, as the server does.
                    }
                }
            }
        }
        return out;
    }

    /** Adds the entries of a loaded map; nested maps become subsections, empty values are left out. */
    protected void fill(Map<?, ?> map) {
        for (Map.Entry<?, ?> e : map.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Map<?, ?> m) {
                ConfigurationSection child = new ConfigurationSection();
                child.fill(m);
                v = child;
            }
            if (v != null) values.put(String.valueOf(e.getKey()), v);
        }
    }

    /** The section as plain nested maps, for writing out. */
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        values.forEach((k, v) -> out.put(k, v instanceof ConfigurationSection s ? s.toMap() : v));
        return out;
    }

    protected void clear() { values.clear(); }
}
