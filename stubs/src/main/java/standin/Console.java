// Stand-in of the Paper server API: the console main; it loads the plugin jar, then plays the players' part, one action a line.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLevelChangeEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.PluginManager;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;

public final class Console {
    private static Server server;
    private static PluginManager pm;

    /** Usage: standin.Console <plugin jar>; the server's folder is ./run. */
    public static void main(String[] args) throws Exception {
        File root = new File("run");
        root.mkdirs();
        server = new Server(root);
        Bukkit.setServer(server);
        server.createWorld("world");
        pm = server.getPluginManager();
        pm.enablePlugin(pm.loadPlugin(new File(args[0])));

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("stop")) break;
            try {
                run(line, line.split(" +"));
            } catch (RuntimeException ex) {
                System.out.println("[Console] " + ex);
            }
        }
        pm.disablePlugins();
    }

    private static void run(String line, String[] a) {
        switch (a[0]) {
            case "join" -> pm.callEvent(new PlayerJoinEvent(server.addPlayer(a[1])));
            case "quit" -> {
                Player p = player(a[1]);
                pm.callEvent(new PlayerQuitEvent(p));
                server.removePlayer(p);
            }
            case "op" -> player(a[1]).setOp(true);
            case "as" -> player(a[1]).performCommand(line.split(" +", 3)[2]);
            case "tick" -> {
                // 20 ticks a second, as a real server runs: the plugin's cooldowns and card timers read the clock.
                long start = System.currentTimeMillis();
                for (int i = 1; i <= Integer.parseInt(a[1]); i++) {
                    server.tick();
                    long wait = start + i * 50L - System.currentTimeMillis();
                    if (wait > 0) sleep(wait);
                }
            }
            case "level" -> {
                Player p = player(a[1]);
                int old = p.getLevel();
                p.setLevel(Integer.parseInt(a[2]));
                pm.callEvent(new PlayerLevelChangeEvent(p, old, p.getLevel()));
            }
            case "look" -> {
                Location to = player(a[1]).getLocation();
                to.setYaw(Float.parseFloat(a[2]));
                move(player(a[1]), to);
            }
            case "move" -> {
                Location from = player(a[1]).getLocation();
                move(player(a[1]), new Location(from.getWorld(), num(a[2]), num(a[3]), num(a[4]), from.getYaw(), from.getPitch()));
            }
            case "sneak" -> player(a[1]).setSneaking(a[2].equals("on"));
            case "swap" -> {
                Player p = player(a[1]);
                PlayerSwapHandItemsEvent event = new PlayerSwapHandItemsEvent(p);
                pm.callEvent(event);
                if (event.isCancelled()) return;
                PlayerInventory inv = p.getInventory();
                ItemStack main = inv.getItemInMainHand();
                inv.setItemInMainHand(inv.getItemInOffHand());
                inv.setItemInOffHand(main);
            }
            case "entities" -> {
                for (World w : server.getWorlds()) {
                    for (Entity e : w.getEntities()) {
                        StringBuilder data = new StringBuilder();
                        for (NamespacedKey key : e.getPersistentDataContainer().getKeys()) {
                            data.append(' ').append(key).append('=')
                                    .append(e.getPersistentDataContainer().get(key, PersistentDataType.STRING));
                        }
                        System.out.println("  #" + e.getEntityId() + " " + e.getType() + " " + place(e.getLocation()) + data);
                    }
                }
            }
            case "click" -> pm.callEvent(new PlayerInteractEntityEvent(player(a[1]), target(a[2]), EquipmentSlot.HAND));
            case "hit" -> {
                Player p = player(a[1]);
                Entity target = target(a[2]);
                boolean landed;
                if (target instanceof LivingEntity living) {
                    double before = living.getHealth() + living.getAbsorptionAmount();
                    living.damage(num(a[3]), p);
                    landed = living.getHealth() + living.getAbsorptionAmount() < before;
                } else {
                    EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(p, target, DamageCause.ENTITY_ATTACK, num(a[3]));
                    pm.callEvent(event);
                    landed = !event.isCancelled();
                }
                if (landed) wear(p);
            }
            case "damage" -> player(a[1]).damage(num(a[2]), null, DamageCause.valueOf(a[3].toUpperCase()));
            case "kill" -> player(a[1]).setHealth(0);
            case "break" -> {
                Player p = player(a[1]);
                Block b = p.getWorld().getBlockAt((int) num(a[2]), (int) num(a[3]), (int) num(a[4]));
                BlockBreakEvent event = new BlockBreakEvent(b, p);
                pm.callEvent(event);
                if (event.isCancelled()) return;
                // The block turns to air with no drops, where a real server in survival would drop
                // the block's items and fire BlockDropItemEvent.
                b.setType(Material.AIR);
                wear(p);
            }
            case "place" -> {
                Player p = player(a[1]);
                Block b = p.getWorld().getBlockAt((int) num(a[2]), (int) num(a[3]), (int) num(a[4]));
                BlockState replaced = b.getState();
                // The block is set without taking an item from the player's hand, which a real
                // placement in survival would use up.
                b.setType(Material.valueOf(a[5].toUpperCase()));
                BlockPlaceEvent event = new BlockPlaceEvent(b, replaced, p);
                pm.callEvent(event);
                if (event.isCancelled()) b.setBlockData(replaced.getBlockData(), false);
            }
            case "use" -> {
                // The slot changes without a PlayerItemHeldEvent, which a real server fires when a
                // client switches its held slot.
                if (a.length > 2) player(a[1]).getInventory().setHeldItemSlot(Integer.parseInt(a[2]));
                // The event is fired even with an empty hand, though a real client sends no
                // right-click on air with nothing held, so the server fires no event then.
                pm.callEvent(new PlayerInteractEvent(player(a[1]), Action.RIGHT_CLICK_AIR, null, EquipmentSlot.HAND));
            }
            case "fish" -> pm.callEvent(new PlayerFishEvent(player(a[1]), PlayerFishEvent.State.CAUGHT_FISH));
            case "give" -> player(a[1]).getInventory()
                    .addItem(new ItemStack(Material.valueOf(a[2].toUpperCase()), a.length > 3 ? Integer.parseInt(a[3]) : 1));
            case "spawn" -> {
                World w = server.getWorlds().get(0);
                Entity e = w.spawnEntity(new Location(w, num(a[2]), num(a[3]), num(a[4])), EntityType.valueOf(a[1].toUpperCase()));
                System.out.println("  #" + e.getEntityId() + " " + e.getType() + (e.isValid() ? "" : " (cancelled)"));
            }
            case "info" -> info(player(a[1]));
            default -> server.dispatchCommand(server.getConsoleSender(), line);
        }
    }

    /** A move or a turn as the client sends it; cancelled, the player stays. */
    private static void move(Player p, Location to) {
        PlayerMoveEvent event = new PlayerMoveEvent(p, p.getLocation(), to);
        pm.callEvent(event);
        if (!event.isCancelled()) p.teleport(event.getTo());
    }

    /** A weapon or tool in the main hand wears by one after a hit or a break, unless the event is cancelled. */
    private static void wear(Player p) {
        ItemStack hand = p.getInventory().getItemInMainHand();
        // Unbreakable items still wear here, where a real server gives them no wear and no event;
        // only these kinds wear, though a real server also wears tools such as shovels.
        if (!hand.getType().name().matches(".*_(SWORD|AXE|PICKAXE)") || !(hand.getItemMeta() instanceof Damageable meta)) return;
        // A real server takes two from a sword that breaks a block and breaks the item once its
        // wear reaches its durability; here each case costs one and nothing breaks.
        PlayerItemDamageEvent event = new PlayerItemDamageEvent(p, hand, 1);
        pm.callEvent(event);
        if (event.isCancelled()) return;
        meta.setDamage(meta.getDamage() + event.getDamage());
        hand.setItemMeta(meta);
    }

    private static void info(Player p) {
        System.out.println("  " + p.getName() + " " + p.getGameMode() + " health " + p.getHealth() + "/"
                + p.getAttribute(Attribute.MAX_HEALTH).getValue() + " absorption " + p.getAbsorptionAmount()
                + " food " + p.getFoodLevel() + " level " + p.getLevel() + " at " + place(p.getLocation())
                + (p.isDead() ? " dead" : ""));
        for (Attribute attribute : Attribute.values()) {
            AttributeInstance inst = p.getAttribute(attribute);
            if (inst.getModifiers().isEmpty()) continue;
            System.out.println("  " + attribute + " base " + inst.getBaseValue() + " value " + inst.getValue());
            for (AttributeModifier m : inst.getModifiers()) {
                System.out.println("    " + m.getKey() + " " + m.getOperation() + " " + m.getAmount());
            }
        }
        for (PotionEffect e : p.getActivePotionEffects()) {
            System.out.println("  effect " + e.getType() + " " + (e.getAmplifier() + 1) + " for " + e.getDuration() + " ticks");
        }
        System.out.println("  tab list: " + plain(p.playerListHeader()) + " | " + plain(p.playerListFooter())
                + " | name " + plain(p.playerListName()));
        for (BossBar bar : p.activeBossBars()) System.out.println("  boss bar: " + plain(bar.name()));
        Objective sidebar = p.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        if (sidebar != null) {
            System.out.println("  sidebar: " + plain(sidebar.displayName()));
            for (String entry : p.getScoreboard().getEntries()) {
                System.out.println("    " + sidebar.getScore(entry).getScore() + " " + entry);
            }
        }
        PlayerInventory inv = p.getInventory();
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack it = inv.getItem(i);
            if (it == null) continue;
            int worn = it.getItemMeta() instanceof Damageable d ? d.getDamage() : 0;
            System.out.println("  slot " + i + ": " + it + (worn > 0 ? " worn " + worn : ""));
        }
    }

    private static String plain(Component c) {
        return c == null ? "" : PlainTextComponentSerializer.plainText().serialize(c);
    }

    private static String place(Location l) {
        return String.format("%s %.1f %.1f %.1f yaw %.0f", l.getWorld().getName(), l.getX(), l.getY(), l.getZ(), l.getYaw());
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static double num(String s) { return Double.parseDouble(s); }

    private static Player player(String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException("no player online named " + name);
        return p;
    }

    /** An online player by name, or an entity by its id. */
    private static Entity target(String nameOrId) {
        if (server.getPlayerExact(nameOrId) != null) return server.getPlayerExact(nameOrId);
        for (World w : server.getWorlds()) {
            for (Entity e : w.getEntities()) if (String.valueOf(e.getEntityId()).equals(nameOrId)) return e;
        }
        throw new IllegalArgumentException("no player or entity " + nameOrId);
    }
}
