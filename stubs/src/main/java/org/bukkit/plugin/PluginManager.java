// Stand-in of the Paper server API: loads and enables plugins, delivers events to their listeners, runs commands.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Bukkit's PluginManager is an interface; here one class loads and enables the plugin, delivers
 * events, runs commands and keeps permission defaults by node.
 */
public class PluginManager {
    private record Handler(Listener listener, Method method, EventHandler spec) { }

    private final Server server;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();

    public PluginManager(Server server) { this.server = server; }

    /** Loads a plugin jar the server's way: plugin.yml's main class, made with its no-argument constructor. */
    public JavaPlugin loadPlugin(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException(jar + " holds no plugin.yml");
            yml = new Yaml().load(in);
        }
        return (JavaPlugin) Class.forName(String.valueOf(yml.get("main")), true, loader)
                .getDeclaredConstructor().newInstance();
    }

    public void enablePlugin(JavaPlugin plugin) {
        System.out.println("[Server] Enabling " + plugin.getName() + " v" + plugin.getPluginMeta().getVersion());
        plugins.add(plugin);
        try {
            plugin.onEnable();
        } catch (Throwable ex) {
            System.out.println("[Server] Error occurred while enabling " + plugin.getName() + ":");
            ex.printStackTrace(System.out);
        }
    }

    public void disablePlugins() {
        for (JavaPlugin plugin : plugins) {
            System.out.println("[Server] Disabling " + plugin.getName());
            try {
                plugin.onDisable();
            } catch (Throwable ex) {
                ex.printStackTrace(System.out);
            }
        }
        plugins.clear();
        handlers.clear();
    }

    /** Registers every @EventHandler method of the listener; callEvent runs them by priority. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only methods declared in the listener's own class are scanned here, whereas Bukkit also
        // takes public methods inherited from its superclasses.
        for (Method m : listener.getClass().getDeclaredMethods()) {
            EventHandler spec = m.getAnnotation(EventHandler.class);
            // A method marked @EventHandler with a wrong signature is skipped silently here, where
            // Bukkit logs an error naming the invalid method.
            if (spec == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            handlers.add(new Handler(listener, m, spec));
        }
        handlers.sort(Comparator.comparing(h -> h.spec().priority()));
    }

    /** A handler gets every event its parameter type accepts; an ignoreCancelled one skips cancelled events. */
    public void callEvent(Event event) {
        for (Handler h : new ArrayList<>(handlers)) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            if (h.spec().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException ex) {
                System.out.println("[Server] Could not pass " + event.getClass().getSimpleName() + " to "
                        + h.listener().getClass().getSimpleName() + ":");
                ex.getCause().printStackTrace(System.out);
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    public void addPermission(String node, String defaultValue) { permissionDefaults.put(node, defaultValue); }

    /** Operators have every permission; others those whose plugin.yml default is true (or "not op"). */
    public boolean hasPermission(String node, boolean op) {
        // An operator gets every node here, even one whose default is false or not op; Bukkit's
        // permission defaults withhold both of those from operators.
        if (op) return true;
        String def = permissionDefaults.getOrDefault(node, "op");
        return def.equalsIgnoreCase("true") || def.equalsIgnoreCase("not op");
    }

    private PluginCommand command(String label) {
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(label);
            if (command != null) return command;
        }
        return null;
    }

    /** Runs a command line (a leading slash is allowed) for the sender, as the server does. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = (line.startsWith("/") ? line.substring(1) : line).split(" ");
        String label = parts[0].toLowerCase();
        PluginCommand command = command(label);
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        try {
            // The executor's boolean result is ignored, so false sends nothing, while Bukkit then
            // shows the command's usage text from plugin.yml.
            command.getExecutor().onCommand(sender, command, label, args);
        } catch (Throwable ex) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            ex.printStackTrace(System.out);
        }
        return true;
    }

    /** Completions for the last word of a line; a command without its own gives online player names. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = (line.startsWith("/") ? line.substring(1) : line).split(" ", -1);
        PluginCommand command = command(parts[0].toLowerCase());
        if (command == null || parts.length == 1) return List.of();
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        List<String> out = command.getTabCompleter() == null ? null
                : command.getTabCompleter().onTabComplete(sender, command, parts[0].toLowerCase(), args);
        if (out != null) return out;
        List<String> names = new ArrayList<>();
        for (Player p : server.getOnlinePlayers()) {
            if (p.getName().toLowerCase().startsWith(args[args.length - 1].toLowerCase())) names.add(p.getName());
        }
        return names;
    }
}

