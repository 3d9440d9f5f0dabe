// Stand-in of the Paper server API: the enchantments the plugin names.
package org.bukkit.enchantments;

public enum Enchantment { INFINITY, SHARPNESS }
