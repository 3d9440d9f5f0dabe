// Stand-in of the Paper server API: an item lying in a world; a player close by picks it up once its pickup delay is over.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private ItemStack stack;
    private int pickupDelay = 10;

    public Item(Location location) { super(location); }

    public ItemStack getItemStack() { return stack.clone(); }
    public void setItemStack(ItemStack item) { stack = item.clone(); }

    /** After the delay, the first player within reach gets it (EntityPickupItemEvent, unless cancelled). */
    @Override
    public void tick() {
        super.tick();
        if (stack == null) return;
        if (pickupDelay > 0) {
            pickupDelay--;
            return;
        }
        Location at = getLocation();
        for (Player p : getWorld().getPlayers()) {
            Location pl = p.getLocation();
            double dy = at.getY() - pl.getY();
            if (p.isDead() || p.getGameMode() == GameMode.SPECTATOR || Math.abs(at.getX() - pl.getX()) > 1.425
                    || Math.abs(at.getZ() - pl.getZ()) > 1.425 || dy < -0.75 || dy > 2.3) continue;
            EntityPickupItemEvent event = new EntityPickupItemEvent(p, this);
            LivingEntity.call(event);
            if (isDead()) return;
            if (event.isCancelled()) continue;
            ItemStack left = p.getInventory().addItem(stack).get(0);
            if (left == null) remove();
            else stack = left;
            return;
        }
    }
}
