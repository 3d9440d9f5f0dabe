// Stand-in of the Paper server API: the base potions the plugin throws.
package org.bukkit.potion;

public enum PotionType { HARMING, POISON, SLOWNESS, WEAKNESS }
