// Stand-in of the Paper server API: a stack of items: kind, amount, enchantments and its meta (handed out and taken back as copies).
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;
    private Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    /** A copy of the meta (potions have PotionMeta, other items Damageable); null for air. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        if (meta == null) meta = type == Material.SPLASH_POTION ? new PotionMeta() : new Damageable();
        return meta.clone();
    }

    public boolean setItemMeta(ItemMeta newMeta) {
        meta = newMeta == null ? null : newMeta.clone();
        return true;
    }

    public boolean containsEnchantment(Enchantment enchantment) { return enchantments.containsKey(enchantment); }
    public Map<Enchantment, Integer> getEnchantments() { return new LinkedHashMap<>(enchantments); }
    public void addUnsafeEnchantment(Enchantment enchantment, int level) { enchantments.put(enchantment, level); }

    /** Same kind, meta and enchantments; the amount may differ. */
    public boolean isSimilar(ItemStack o) {
        return o != null && o.type == type && enchantments.equals(o.enchantments)
                && Objects.equals(getItemMeta(), o.getItemMeta());
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            copy.enchantments = new LinkedHashMap<>(enchantments);
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    @Override public String toString() { return type + " x" + amount + (enchantments.isEmpty() ? "" : " " + enchantments); }
}
