// Stand-in of the Paper server API: an online player: what it receives is printed; it holds its game mode, food, level, inventory, scoreboard and HUD.
package org.bukkit.entity;

import com.destroystokyo.paper.profile.PlayerProfile;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.scoreboard.Scoreboard;

public class Player extends LivingEntity implements CommandSender {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Set<BossBar> bossBars = new LinkedHashSet<>();
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean op, sneaking;
    private int level, foodLevel = 20;
    private float exp, saturation = 5;
    private Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
    private Component listName, listHeader = Component.empty(), listFooter = Component.empty();

    /** Made by Server.addPlayer. */
    public Player(Location location, String name, UUID uuid) {
        super(location, uuid);
        this.name = name;
        this.listName = Component.text(name);
    }

    @Override public String getName() { return name; }
    public boolean isOnline() { return Bukkit.getServer().getPlayer(getUniqueId()) == this; }
    public PlayerProfile getPlayerProfile() { return new PlayerProfile(getUniqueId(), name); }

    // ---- what the player receives ----
    @Override public void sendMessage(Component message) { Server.show(name, "chat", message); }
    @Override public void sendMessage(String message) { sendMessage(Component.text(message)); }
    public void sendActionBar(Component message) { Server.show(name, "actionbar", message); }

    public void showTitle(Title title) {
        Server.show(name, "title", title.title());
        if (!title.subtitle().equals(Component.empty())) Server.show(name, "subtitle", title.subtitle());
    }

    public void showBossBar(BossBar bar) { if (bossBars.add(bar)) Server.show(name, "bossbar", bar.name()); }
    public void hideBossBar(BossBar bar) { bossBars.remove(bar); }
    public Iterable<? extends BossBar> activeBossBars() { return List.copyOf(bossBars); }

    /** Prints the reason, then the player leaves the server (PlayerQuitEvent). */
    public void kick(Component reason) {
        // Only PlayerQuitEvent fires in this stub; the server first fires PlayerKickEvent, which
        // can cancel the kick.
        Server.show(name, "kick", reason);
        call(new PlayerQuitEvent(this));
        Bukkit.getServer().removePlayer(this);
    }

    /**
     * Does nothing in this stub, unlike the server, which plays the sound to the player;
     * spawnParticle below likewise shows nothing.
     */
    public void playSound(Location at, Sound sound, float volume, float pitch) { }
    public <T> void spawnParticle(Particle particle, Location at, int count, double dx, double dy, double dz,
                                  double extra, T data) { }

    /** Says the message to everyone, or runs it as a command when it starts with a slash. */
    public void chat(String message) {
        // No chat or command preprocess event fires in this stub, unlike the server.
        if (message.startsWith("/")) performCommand(message.substring(1));
        else Bukkit.getServer().broadcast(Component.text("<" + name + "> " + message));
    }

    public boolean performCommand(String line) { return Bukkit.getServer().dispatchCommand(this, line); }

    @Override public boolean hasPermission(String node) { return Bukkit.getServer().getPluginManager().hasPermission(node, op); }
    @Override public boolean isOp() { return op; }
    public void setOp(boolean value) { op = value; }

    // ---- tab list and sidebar ----
    public void sendPlayerListHeaderAndFooter(Component header, Component footer) {
        listHeader = header;
        listFooter = footer;
    }

    public Component playerListHeader() { return listHeader; }
    public Component playerListFooter() { return listFooter; }
    public Component playerListName() { return listName; }
    public void playerListName(Component name) { listName = name == null ? Component.text(this.name) : name; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public void setScoreboard(Scoreboard board) { scoreboard = board; }

    // ---- state ----
    public GameMode getGameMode() { return gameMode; }

    /** Spectators get off what they ride. */
    public void setGameMode(GameMode mode) {
        // No PlayerGameModeChangeEvent fires in this stub, unlike the server, so nothing can
        // cancel the change.
        gameMode = mode;
        if (mode == GameMode.SPECTATOR) leaveVehicle();
    }

    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean value) { sneaking = value; }
    public int getLevel() { return level; }
    public void setLevel(int value) { level = value; }
    public float getExp() { return exp; }
    public void setExp(float value) { exp = value; }
    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int value) { foodLevel = value; }
    public float getSaturation() { return saturation; }
    public void setSaturation(float value) { saturation = value; }
    public PlayerInventory getInventory() { return inventory; }
    @Override public PlayerInventory getEquipment() { return inventory; }
    @Override public double getEyeHeight() { return sneaking ? 1.27 : 1.62; }
    @Override protected boolean immune() { return gameMode == GameMode.CREATIVE || gameMode == GameMode.SPECTATOR; }

    // ---- death and respawn ----
    @Override
    protected EntityDeathEvent deathEvent(List<ItemStack> drops) {
        for (ItemStack it : inventory.getContents()) if (it != null) drops.add(it.clone());
        return new PlayerDeathEvent(this, drops);
    }

    /** A dead player stays in the world, with an empty inventory, until it respawns. */
    @Override
    protected void afterDeath() {
        inventory.clear();
        leaveVehicle();
    }

    public Spigot spigot() { return new Spigot(); }

    public class Spigot {
        /** A dead player comes back where PlayerRespawnEvent says, fresh: full health and food, no level or fire. */
        public void respawn() {
            if (!isDead() || !isOnline()) return;
            PlayerRespawnEvent event = new PlayerRespawnEvent(Player.this, Bukkit.getWorlds().get(0).getSpawnLocation());
            call(event);
            revive();
            foodLevel = 20;
            saturation = 5;
            level = 0;
            exp = 0;
            setFireTicks(0);
            setFallDistance(0);
            teleport(event.getRespawnLocation());
        }
    }

    /** Every 30 s a survival player gets one food point hungrier, unless FoodLevelChangeEvent is cancelled. */
    @Override
    public void tick() {
        super.tick();
        // Hunger here is a fixed step every 600 ticks; on the server food drops from exhaustion
        // built up by activity.
        if (getTicksLived() % 600 != 0 || foodLevel <= 0 || gameMode != GameMode.SURVIVAL || isDead()) return;
        FoodLevelChangeEvent event = new FoodLevelChangeEvent(this, foodLevel - 1);
        call(event);
        if (!event.isCancelled()) foodLevel = event.getFoodLevel();
    }

    @Override public String toString() { return name; }
}
