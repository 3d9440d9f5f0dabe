package com.talleren.augmentPvp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server in a temporary folder with the plugin enabled, as the console does,
 * and keeps every printed line so a test can read what a player or the console received. Client
 * actions are raised the way the stand-in console raises them.
 */
public abstract class PluginTestBase {

    @TempDir
    protected Path dir;
    protected Server server;
    protected AugmentPvpPlugin plugin;

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream realOut;

    @BeforeEach
    void startServer() {
        realOut = System.out;
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        server = new Server(dir.toFile());
        Bukkit.setServer(server);
        server.createWorld("world");
        plugin = new AugmentPvpPlugin();
        server.getPluginManager().enablePlugin(plugin);
    }

    @AfterEach
    void stopServer() {
        server.getPluginManager().disablePlugins();
        System.setOut(realOut);
    }

    /** A player joins, as a client does. */
    protected Player join(String name) {
        Player player = server.addPlayer(name);
        server.getPluginManager().callEvent(new PlayerJoinEvent(player));
        return player;
    }

    protected void ticks(int count) {
        for (int i = 0; i < count; i++) server.tick();
    }

    /** The console runs a command line (no leading slash). */
    protected void console(String line) {
        server.dispatchCommand(server.getConsoleSender(), line);
    }

    /** Every line printed so far for this receiver ("console" or a player's name), then forgets them. */
    protected List<String> received(String receiver) {
        String prefix = "[" + receiver + "] ";
        List<String> lines = printed.toString(StandardCharsets.UTF_8).lines()
                .filter(l -> l.startsWith(prefix)).map(l -> l.substring(prefix.length())).toList();
        return lines;
    }

    /** Forgets what was printed so far. */
    protected void clearReceived() {
        printed.reset();
    }

    protected Player op(String name) {
        Player player = join(name);
        player.setOp(true);
        return player;
    }

    /** Sets config.yml paths (path, value, ...) in the data folder, then `augment reload`. */
    protected void config(Object... pairs) {
        File file = new File(plugin.getDataFolder(), "config.yml");
        YamlConfiguration c = YamlConfiguration.loadConfiguration(file);
        for (int i = 0; i < pairs.length; i += 2) c.set((String) pairs[i], pairs[i + 1]);
        try {
            c.save(file);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
        console("augment reload");
    }

    /** A second world the plugin does not manage (no lobby protection); the players move there. */
    protected World arena(Player... players) {
        config("gameplay.enabled_worlds", List.of("world"));
        World arena = server.createWorld("arena");
        for (Player p : players) p.teleport(new Location(arena, 0.5, 64, 0.5));
        return arena;
    }

    protected Zombie zombie(World world, double x, double z) {
        return world.spawn(new Location(world, x, 64, z), Zombie.class);
    }

    protected File dataFile(String name) {
        return new File(plugin.getDataFolder(), "players/" + Bukkit.getOfflinePlayer(name).getUniqueId() + ".yml");
    }

    /** A players/<uuid>.yml saved on an earlier visit, written before the player joins. */
    protected void writeData(String name, String yaml) {
        try {
            dataFile(name).getParentFile().mkdirs();
            Files.writeString(dataFile(name).toPath(), "name: " + name + "\n" + yaml);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** The owned augments as last saved: id → stacks. */
    protected Map<String, Integer> saved(String name) {
        ConfigurationSection s = YamlConfiguration.loadConfiguration(dataFile(name)).getConfigurationSection("augments");
        return s == null ? Map.of() : s.getKeys(false).stream().collect(Collectors.toMap(k -> k, s::getInt));
    }

    protected String tag(Entity e, String key) {
        return e.getPersistentDataContainer().get(new NamespacedKey(plugin, key), PersistentDataType.STRING);
    }

    /** The click boxes of this player's cards, in the order shown. */
    protected List<Interaction> cards(Player owner) {
        return server.getEntities().stream().filter(e -> e instanceof Interaction
                && owner.getUniqueId().toString().equals(tag(e, "card_owner"))).map(e -> (Interaction) e).toList();
    }

    protected void click(Player player, Entity entity) {
        server.getPluginManager().callEvent(new PlayerInteractEntityEvent(player, entity, EquipmentSlot.HAND));
    }

    protected boolean got(String receiver, String text) {
        return received(receiver).stream().anyMatch(l -> l.contains(text));
    }

    /** Everything this receiver got so far, one string. */
    protected String all(String receiver) {
        return String.join("\n", received(receiver));
    }

    /** The console's `augment status` answer. */
    protected String status() {
        console("augment status");
        List<String> lines = received("console");
        return lines.get(lines.size() - 1);
    }

    /** A step by (dx, dz); false if the move was cancelled. */
    protected boolean step(Player p, double dx, double dz) {
        Location from = p.getLocation();
        PlayerMoveEvent event = new PlayerMoveEvent(p, from, from.clone().add(dx, 0, dz));
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        p.teleport(event.getTo());
        return true;
    }

    protected boolean breakBlock(Player p, int x, int y, int z) {
        Block b = p.getWorld().getBlockAt(x, y, z);
        BlockBreakEvent event = new BlockBreakEvent(b, p);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        b.setType(Material.AIR);
        return true;
    }

    protected boolean place(Player p, int x, int y, int z, Material type) {
        Block b = p.getWorld().getBlockAt(x, y, z);
        BlockState replaced = b.getState();
        b.setType(type);
        BlockPlaceEvent event = new BlockPlaceEvent(b, replaced, p);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) b.setBlockData(replaced.getBlockData(), false);
        return !event.isCancelled();
    }

    protected void quit(Player p) {
        server.getPluginManager().callEvent(new PlayerQuitEvent(p));
        server.removePlayer(p);
    }

    /** Starts a game from the console and runs the clock until it is active (countdown 0). */
    protected void startGame() {
        console("augment start");
        ticks(20);
    }

    protected double maxHealth(Player p) {
        return p.getAttribute(Attribute.MAX_HEALTH).getValue();
    }
}
