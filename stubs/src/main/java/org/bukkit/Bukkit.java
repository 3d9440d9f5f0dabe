// Stand-in of the Paper server API: static access to the one server; every call goes to it.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {
    private static Server server;

    private Bukkit() { }

    /**
     * Replaces the server on every call, unlike Bukkit, which throws once a server is set; each
     * test's setup relies on this.
     */
    public static void setServer(Server s) { server = s; }
    public static Server getServer() { return server; }

    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
    public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static List<World> getWorlds() { return server.getWorlds(); }
    public static Entity getEntity(UUID id) { return server.getEntity(id); }
    public static ScoreboardManager getScoreboardManager() { return server.getScoreboardManager(); }
}
