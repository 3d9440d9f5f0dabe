package com.talleren.augmentPvp;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server in a temporary folder with the plugin enabled, as the console does,
 * and keeps every printed line so a test can read what a player or the console received.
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
}
