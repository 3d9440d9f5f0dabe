// Stand-in of the Paper server API: the item and block kinds the plugin and its kit name, plus the flat world's ground.
package org.bukkit;

import java.util.Locale;
import java.util.Set;
import org.bukkit.block.data.BlockData;

public enum Material {
    AIR, AMETHYST_SHARD, APPLE, ARMADILLO_SCUTE, ARROW, BARRIER, BEDROCK, BLAZE_POWDER, BLUE_ICE, BONE, BOW, CACTUS,
    CAMPFIRE, CARVED_PUMPKIN, CHEST, CLOCK, COBWEB, COMMAND_BLOCK, COOKED_BEEF, COPPER_INGOT, DIAMOND, DIAMOND_AXE,
    DIAMOND_BOOTS, DIAMOND_CHESTPLATE, DIAMOND_HELMET, DIAMOND_LEGGINGS, DIAMOND_SWORD, ENCHANTING_TABLE,
    ENDER_CHEST, ENDER_PEARL, END_PORTAL, END_PORTAL_FRAME, FEATHER, FERMENTED_SPIDER_EYE, FERN, FIREWORK_ROCKET,
    FIRE_CHARGE, FISHING_ROD, FLINT, FLINT_AND_STEEL, GHAST_TEAR, GLASS, GLISTERING_MELON_SLICE, GOAT_HORN,
    GOLDEN_APPLE, GOLDEN_SWORD, GOLD_BLOCK, GRASS_BLOCK, HEART_OF_THE_SEA, HONEY_BOTTLE, INK_SAC, IRON_AXE,
    IRON_BOOTS, IRON_CHESTPLATE, IRON_HELMET, IRON_INGOT, IRON_LEGGINGS, IRON_PICKAXE, IRON_SWORD, KELP, LARGE_FERN,
    LEAD, LEATHER_CHESTPLATE, LIGHTNING_ROD, MILK_BUCKET, NETHERITE_AXE, NETHERITE_BOOTS, NETHERITE_CHESTPLATE,
    NETHERITE_HELMET, NETHERITE_LEGGINGS, NETHERITE_SCRAP, NETHERITE_SWORD, NETHER_STAR, PACKED_ICE, PAPER,
    PHANTOM_MEMBRANE, PLAYER_HEAD, QUARTZ, RABBIT_FOOT, RABBIT_HIDE, RECOVERY_COMPASS, REDSTONE, RED_DYE, SADDLE,
    SHIELD, SHULKER_BOX, SKELETON_SKULL, SMITHING_TABLE, SMOOTH_STONE, SOUL_LANTERN, SPAWNER, SPECTRAL_ARROW,
    SPIDER_EYE, SPLASH_POTION, SPYGLASS, STONE, STONE_AXE, SUGAR, TALL_GRASS, TARGET, TNT, TOTEM_OF_UNDYING,
    TRAPPED_CHEST, TRIPWIRE_HOOK, WATER_BUCKET, WITHER_ROSE, WITHER_SKELETON_SKULL;

    private static final Set<Material> UNSTACKABLE = Set.of(BOW, FISHING_ROD, FLINT_AND_STEEL, SHIELD, SADDLE,
            SPLASH_POTION, TOTEM_OF_UNDYING, GOAT_HORN, SPYGLASS);

    public boolean isAir() { return this == AIR; }

    /** Only the shield's durability is read by the plugin. */
    public short getMaxDurability() { return this == SHIELD ? (short) 336 : 0; }

    /**
     * The shulker box gets 64 here, unlike Bukkit, where it stacks to 1.
     */
    public int getMaxStackSize() {
        if (UNSTACKABLE.contains(this) || name().matches(".*_(SWORD|AXE|PICKAXE|HELMET|CHESTPLATE|LEGGINGS|BOOTS|BUCKET)")) {
            return 1;
        }
        return this == ENDER_PEARL || this == HONEY_BOTTLE ? 16 : 64;
    }

    public BlockData createBlockData() { return new BlockData(this); }

    /** "diamond_sword", "minecraft:diamond_sword" or "DIAMOND_SWORD"; null when no such kind exists here. */
    public static Material matchMaterial(String name) {
        String n = name.trim().toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_');
        try {
            return valueOf(n);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
