// Stand-in of the Paper server API: a player's profile: UUID and name.
package com.destroystokyo.paper.profile;

import java.util.UUID;

public record PlayerProfile(UUID id, String name) { }
