// Stand-in of the Paper server API: meta of an item that wears down: its damage (0 = as new).
package org.bukkit.inventory.meta;

public class Damageable extends ItemMeta {
    private int damage;

    public boolean hasDamage() { return damage > 0; }
    public void setDamage(int damage) { this.damage = damage; }

    @Override public boolean equals(Object o) { return super.equals(o) && ((Damageable) o).damage == damage; }
    @Override public int hashCode() { return super.hashCode() * 31 + damage; }
    public int getDamage() { return damage; }
}
