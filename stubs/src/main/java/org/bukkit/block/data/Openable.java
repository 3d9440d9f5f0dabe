// Stand-in of the Paper server API: block data that opens and closes (doors, trapdoors, gates); no such block is made here.
package org.bukkit.block.data;

public interface Openable { }
