// Stand-in of the Paper server API: block data that can be powered (buttons, levers, doors); no such block is made here.
package org.bukkit.block.data;

public interface Powerable { }
