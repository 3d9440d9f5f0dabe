// Stand-in of the Paper server API: the one server: its worlds, online players, entities, plugins, scheduler and console.
package org.bukkit;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public class Server {
    private final File root;
    private final List<World> worlds = new ArrayList<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    /** Every name that ever joined, for getOfflinePlayer. */
    private final Map<UUID, String> knownNames = new HashMap<>();
    private final PluginManager pluginManager;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();

    public Server(File root) {
        this.root = root;
        this.pluginManager = new PluginManager(this);
    }

    /** Prints one line of what a player or the console receives. */
    public static void show(String receiver, String kind, Component text) {
        String plain = PlainTextComponentSerializer.plainText().serialize(text);
        System.out.println("[" + receiver + "] " + ("chat".equals(kind) ? "" : "(" + kind + ") ") + plain);
    }

    public File getPluginsFolder() { return new File(root, "plugins"); }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public ScoreboardManager getScoreboardManager() { return scoreboardManager; }

    public boolean dispatchCommand(CommandSender sender, String line) {
        return pluginManager.dispatchCommand(sender, line);
    }

    // ---- worlds ----
    /** The first world made is the default (lobby) world. */
    public World createWorld(String name) {
        World world = new World(name);
        worlds.add(world);
        return world;
    }

    public List<World> getWorlds() { return new ArrayList<>(worlds); }

    public World getWorld(String name) {
        for (World w : worlds) if (w.getName().equals(name)) return w;
        return null;
    }

    // ---- players ----
    /** An online player in the first world at its spawn; the console fires PlayerJoinEvent. */
    public Player addPlayer(String name) {
        Player player = new Player(worlds.get(0).getSpawnLocation(), name, offlineUuid(name));
        knownNames.put(player.getUniqueId(), name);
        players.put(player.getUniqueId(), player);
        addEntity(player);
        return player;
    }

    /** Takes a player off the server; the console fires PlayerQuitEvent first. */
    public void removePlayer(Player player) {
        players.remove(player.getUniqueId());
        player.remove();
    }

    public Collection<Player> getOnlinePlayers() { return List.copyOf(players.values()); }
    public Player getPlayer(UUID id) { return players.get(id); }

    public Player getPlayerExact(String name) {
        for (Player p : players.values()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public OfflinePlayer getOfflinePlayer(UUID id) { return new OfflinePlayer(id, knownNames.get(id)); }
    public OfflinePlayer getOfflinePlayer(String name) { return new OfflinePlayer(offlineUuid(name), name); }

    /** An offline-mode server names its players' UUIDs after their names. */
    private static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Sends to every online player and the console; returns how many players got it. */
    public int broadcast(Component message) {
        Collection<Player> online = getOnlinePlayers();
        for (Player p : online) p.sendMessage(message);
        console.sendMessage(message);
        return online.size();
    }

    // ---- entities ----
    public Entity getEntity(UUID id) { return entities.get(id); }

    /** Every entity in every world (stand-in bookkeeping, used by World and Entity). */
    public List<Entity> getEntities() { return new ArrayList<>(entities.values()); }
    public void addEntity(Entity entity) { entities.put(entity.getUniqueId(), entity); }
    public void removeEntity(Entity entity) { entities.remove(entity.getUniqueId()); }

    /** One server tick: entities and worlds move on, then the tasks due now run. */
    public void tick() {
        for (Entity e : getEntities()) if (entities.containsKey(e.getUniqueId())) e.tick();
        for (World w : worlds) w.tick();
        scheduler.tick();
    }
}
