// Stand-in of the Paper server API: a horse's saddle slot.
package org.bukkit.inventory;

public class HorseInventory {
    private ItemStack saddle;

    public void setSaddle(ItemStack item) { saddle = item == null ? null : item.clone(); }
}
