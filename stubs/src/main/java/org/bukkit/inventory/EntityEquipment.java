// Stand-in of the Paper server API: what an entity holds in its hands and wears; it keeps copies of what it is given.
package org.bukkit.inventory;

import org.bukkit.Material;

public class EntityEquipment {
    protected final ItemStack[] items;

    public EntityEquipment(int size) { items = new ItemStack[size]; }

    /** Hands, then boots, leggings, chestplate and helmet. */
    protected int index(EquipmentSlot slot) { return slot.ordinal(); }

    /** The live stack in a slot; null when empty. */
    protected ItemStack live(int i) {
        ItemStack s = items[i];
        return s == null || s.getType().isAir() || s.getAmount() <= 0 ? null : s;
    }

    protected void put(int i, ItemStack item) { items[i] = item == null ? null : item.clone(); }

    public ItemStack getItem(EquipmentSlot slot) {
        ItemStack s = live(index(slot));
        return s != null ? s : new ItemStack(Material.AIR);
    }

    public void setItem(EquipmentSlot slot, ItemStack item) { put(index(slot), item); }

    public ItemStack getItemInMainHand() { return getItem(EquipmentSlot.HAND); }
    public void setItemInMainHand(ItemStack item) { setItem(EquipmentSlot.HAND, item); }
    public ItemStack getItemInOffHand() { return getItem(EquipmentSlot.OFF_HAND); }
    public void setItemInOffHand(ItemStack item) { setItem(EquipmentSlot.OFF_HAND, item); }
    public ItemStack getHelmet() { return live(index(EquipmentSlot.HEAD)); }
    public void setHelmet(ItemStack item) { setItem(EquipmentSlot.HEAD, item); }
    public ItemStack getChestplate() { return live(index(EquipmentSlot.CHEST)); }
    public void setChestplate(ItemStack item) { setItem(EquipmentSlot.CHEST, item); }
    public ItemStack getLeggings() { return live(index(EquipmentSlot.LEGS)); }
    public void setLeggings(ItemStack item) { setItem(EquipmentSlot.LEGS, item); }
    public ItemStack getBoots() { return live(index(EquipmentSlot.FEET)); }
    public void setBoots(ItemStack item) { setItem(EquipmentSlot.FEET, item); }

    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};

    /** Boots, leggings, chestplate, helmet; null empties all four. */
    public void setArmorContents(ItemStack[] armor) {
        for (int i = 0; i < 4; i++) setItem(ARMOR[i], armor == null || i >= armor.length ? null : armor[i]);
    }
}
