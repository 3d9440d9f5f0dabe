// Stand-in of the Paper server API: meta of a potion item: its base potion.
package org.bukkit.inventory.meta;

import java.util.Objects;
import org.bukkit.potion.PotionType;

public class PotionMeta extends ItemMeta {
    private PotionType basePotionType;

    public void setBasePotionType(PotionType type) { basePotionType = type; }

    @Override public boolean equals(Object o) { return super.equals(o) && ((PotionMeta) o).basePotionType == basePotionType; }
    @Override public int hashCode() { return Objects.hash(super.hashCode(), basePotionType); }
}
