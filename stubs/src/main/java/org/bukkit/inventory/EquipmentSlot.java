// Stand-in of the Paper server API: where an entity holds or wears an item.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD }
