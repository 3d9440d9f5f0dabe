// Stand-in of the Paper server API: a player profile as an item or a mannequin shows it.
package io.papermc.paper.datacomponent.item;

import com.destroystokyo.paper.profile.PlayerProfile;

public record ResolvableProfile(PlayerProfile profile) {
    public static ResolvableProfile resolvableProfile(PlayerProfile profile) { return new ResolvableProfile(profile); }
}
