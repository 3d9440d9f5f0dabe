// Stand-in of the Paper server API: a player known by UUID and name, online or not.
package org.bukkit;

import java.util.UUID;

public class OfflinePlayer {
    private final UUID id;
    private final String name;

    public OfflinePlayer(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getUniqueId() { return id; }
    /** Null for a player this server never saw. */
    public String getName() { return name; }
}
