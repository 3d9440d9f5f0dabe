// Stand-in of the Paper server API: a hostile creature.
package org.bukkit.entity;

public interface Enemy { }
