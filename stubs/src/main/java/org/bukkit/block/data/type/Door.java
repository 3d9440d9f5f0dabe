// Stand-in of the Paper server API: a door's block data; no door is made here.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.Openable;
import org.bukkit.block.data.Powerable;

public interface Door extends Bisected, Openable, Powerable { }
