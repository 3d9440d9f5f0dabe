// Stand-in of the Paper server API: a player's 41 slots: 36 storage (0-8 the hotbar, one of them held), 36-39 armour from the boots up, 40 the off hand.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

public class PlayerInventory extends EntityEquipment {
    private static final int STORAGE = 36;
    private int held;

    public PlayerInventory() { super(41); }

    @Override
    protected int index(EquipmentSlot slot) {
        return switch (slot) {
            case HAND -> held;
            case OFF_HAND -> 40;
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            case HEAD -> 39;
        };
    }

    /** The hotbar slot the client holds. */
    public void setHeldItemSlot(int slot) { held = slot; }
    public int getSize() { return items.length; }
    /** The live stack: changing it changes the slot. */
    public ItemStack getItem(int slot) { return live(slot); }
    public void setItem(int slot, ItemStack item) { put(slot, item); }

    public ItemStack[] getContents() {
        ItemStack[] out = new ItemStack[items.length];
        for (int i = 0; i < out.length; i++) out[i] = live(i);
        return out;
    }

    public ItemStack[] getStorageContents() { return Arrays.copyOf(getContents(), STORAGE); }

    public void setStorageContents(ItemStack[] storage) {
        for (int i = 0; i < STORAGE; i++) put(i, i < storage.length ? storage[i] : null);
    }

    public void clear() { Arrays.fill(items, null); }

    /** Fills matching stacks, then empty storage slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int a = 0; a < add.length; a++) {
            ItemStack item = add[a];
            int amount = item.getAmount(), max = item.getType().getMaxStackSize();
            for (int i = 0; i < STORAGE && amount > 0; i++) {
                ItemStack s = live(i);
                if (s == null || !s.isSimilar(item) || s.getAmount() >= max) continue;
                int moved = Math.min(amount, max - s.getAmount());
                s.setAmount(s.getAmount() + moved);
                amount -= moved;
            }
            for (int i = 0; i < STORAGE && amount > 0; i++) {
                if (live(i) != null) continue;
                ItemStack s = item.clone();
                s.setAmount(Math.min(amount, max));
                items[i] = s;
                amount -= s.getAmount();
            }
            if (amount > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(amount);
                left.put(a, rest);
            }
        }
        return left;
    }
}
