// Stand-in of the Paper server API: an item a player uses is about to lose durability.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class PlayerItemDamageEvent extends PlayerEvent implements Cancellable {
    private final ItemStack item;
    private final int damage;

    public PlayerItemDamageEvent(Player player, ItemStack item, int damage) {
        super(player);
        this.item = item;
        this.damage = damage;
    }

    public ItemStack getItem() { return item; }
    public int getDamage() { return damage; }
}
