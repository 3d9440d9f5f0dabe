package com.talleren.augmentPvp;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/** Client actions raised the way the stand-in console raises them, plus config edits. */
abstract class GameFixture extends PluginTestBase {

    /** Sets config.yml paths (path, value, path, value ...), then `augment reload`. */
    protected void config(Object... pairs) throws IOException {
        File file = new File(plugin.getDataFolder(), "config.yml");
        YamlConfiguration c = YamlConfiguration.loadConfiguration(file);
        for (int i = 0; i < pairs.length; i += 2) c.set((String) pairs[i], pairs[i + 1]);
        c.save(file);
        console("augment reload");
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
}
