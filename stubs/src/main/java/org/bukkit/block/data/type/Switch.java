// Stand-in of the Paper server API: a button's or lever's block data; none is made here.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Powerable;

public interface Switch extends Powerable { }
