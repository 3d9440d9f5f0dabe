// Stand-in of the Paper server API: the kinds of entity that exist here, each with its class.
package org.bukkit.entity;

public enum EntityType {
    PLAYER(Player.class), ITEM(Item.class), ARROW(Arrow.class), SPLASH_POTION(ThrownPotion.class),
    EXPERIENCE_ORB(ExperienceOrb.class), TEXT_DISPLAY(TextDisplay.class), ITEM_DISPLAY(ItemDisplay.class),
    INTERACTION(Interaction.class), HORSE(Horse.class), MANNEQUIN(Mannequin.class), ZOMBIE(Zombie.class);

    private final Class<? extends Entity> entityClass;

    EntityType(Class<? extends Entity> entityClass) { this.entityClass = entityClass; }

    public Class<? extends Entity> getEntityClass() { return entityClass; }

    static EntityType of(Class<?> type) {
        for (EntityType t : values()) if (t.entityClass == type) return t;
        throw new IllegalStateException("no entity type for " + type);
    }
}
