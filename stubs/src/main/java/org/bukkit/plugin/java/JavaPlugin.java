// Stand-in of the Paper server API: the base class of a plugin; it reads its plugin.yml from its own class loader.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {
    private final PluginMeta meta;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Logger logger = Logger.getAnonymousLogger();
    private FileConfiguration config;

    /** Reads plugin.yml: name, version, authors, commands with aliases, permissions with defaults. */
    protected JavaPlugin() {
        Map<String, Object> yml;
        try (InputStream in = getResource("plugin.yml")) {
            if (in == null) throw new IllegalStateException("plugin.yml not found for " + getClass().getName());
            yml = new Yaml().load(in);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
        meta = new PluginMeta(String.valueOf(yml.get("name")), String.valueOf(yml.get("version")),
                list(yml.containsKey("authors") ? yml.get("authors") : yml.get("author")));
        map(yml.get("commands")).forEach((name, spec) -> {
            PluginCommand command = new PluginCommand(name, list(map(spec).get("aliases")));
            commands.put(name.toLowerCase(), command);
            for (String alias : command.getAliases()) commands.putIfAbsent(alias.toLowerCase(), command);
        });
        map(yml.get("permissions")).forEach((node, spec) ->
                getServer().getPluginManager().addPermission(node, String.valueOf(map(spec).getOrDefault("default", "op"))));

        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                System.out.println("[" + getName() + "] " + r.getMessage());
                if (r.getThrown() != null) r.getThrown().printStackTrace(System.out);
            }
            @Override public void flush() { }
            @Override public void close() { }
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) { return o instanceof Map ? (Map<String, Object>) o : Map.of(); }

    private static List<String> list(Object o) {
        List<String> out = new ArrayList<>();
        if (o instanceof List<?> l) l.forEach(e -> out.add(String.valueOf(e)));
        else if (o != null) out.add(String.valueOf(o));
        return out;
    }

    public void onEnable() { }
    public void onDisable() { }

    @Override public String getName() { return meta.getName(); }
    public PluginMeta getPluginMeta() { return meta; }
    public Server getServer() { return Bukkit.getServer(); }
    public Logger getLogger() { return logger; }
    public File getDataFolder() { return new File(getServer().getPluginsFolder(), getName()); }

    /** The command plugin.yml declares under this name or alias, else null. */
    public PluginCommand getCommand(String name) { return commands.get(name.toLowerCase()); }

    public InputStream getResource(String path) { return getClass().getClassLoader().getResourceAsStream(path); }

    /** Copies a resource bundled with the plugin into its data folder; a file already there stays unless replace. */
    public void saveResource(String path, boolean replace) {
        File out = new File(getDataFolder(), path);
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            // An existing file is kept without a word here, whereas Bukkit logs a warning that the
            // resource was not saved because the file already exists.
            if (out.exists() && !replace) return;
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            logger.severe("Could not save " + out + ": " + ex);
        }
    }

    public void saveDefaultConfig() {
        if (!new File(getDataFolder(), "config.yml").exists()) saveResource("config.yml", false);
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * The bundled config.yml is not set as defaults here, so a key missing from the data folder's
     * file reads as unset, unlike Bukkit, which falls back to the bundled value.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml")); }

    public void saveConfig() {
        try {
            getConfig().save(new File(getDataFolder(), "config.yml"));
        } catch (IOException ex) {
            logger.severe("Could not save config.yml: " + ex);
        }
    }
}
