// Stand-in of the Paper server API: an item's meta: display name, unbreakable flag and persistent data.
package org.bukkit.inventory.meta;

import java.util.Objects;
import net.kyori.adventure.text.Component;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Bukkit declares ItemMeta as an interface; here it is a class with a protected constructor, so
 * the meta subclasses inherit its fields and its equals.
 */
public class ItemMeta implements Cloneable {
    private Component displayName;
    private boolean unbreakable;
    private PersistentDataContainer data = new PersistentDataContainer();

    /** Made by ItemStack.getItemMeta. */
    protected ItemMeta() { }

    public Component displayName() { return displayName; }
    public void displayName(Component name) { displayName = name; }
    public boolean isUnbreakable() { return unbreakable; }
    public void setUnbreakable(boolean value) { unbreakable = value; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.data = new PersistentDataContainer();
            data.copyTo(copy.data, true);
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.equals(((ItemMeta) o).displayName, displayName)
                && ((ItemMeta) o).unbreakable == unbreakable && ((ItemMeta) o).data.equals(data);
    }

    @Override public int hashCode() { return Objects.hash(displayName, unbreakable, data); }
}
