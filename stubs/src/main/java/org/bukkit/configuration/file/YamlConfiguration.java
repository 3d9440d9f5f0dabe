// Stand-in of the Paper server API: a configuration written and read as YAML (SnakeYAML).
package org.bukkit.configuration.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.Reader;
import java.util.Map;
import java.util.stream.Collectors;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    @Override
    public String saveToString() {
        Map<String, Object> map = toMap();
        if (map.isEmpty()) return "";
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        return new Yaml(options).dump(map);
    }

    @Override
    public void loadFromString(String text) {
        clear();
        // Unlike the server, which throws the checked InvalidConfigurationException for bad YAML
        // or a top level that is not a map, this stub lets unchecked exceptions out.
        Object top = new Yaml().load(text);
        if (top instanceof Map<?, ?> map) fill(map);
        else if (top != null) throw new IllegalArgumentException("Top level is not a Map.");
    }

    /** A file that is missing or unreadable gives an empty configuration, as on the server. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) return config;
        try {
            config.load(file);
        } catch (Exception ex) {
            System.out.println("[Server] Cannot load " + file + ": " + ex);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        config.loadFromString(new BufferedReader(reader).lines().collect(Collectors.joining("\n")));
        return config;
    }
}
