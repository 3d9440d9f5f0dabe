// Stand-in of the Paper server API: block data of a two-block-tall block, and which half this is.
package org.bukkit.block.data;

public interface Bisected {
    enum Half { TOP, BOTTOM }

    Half getHalf();
}
