// Stand-in of the Paper server API: what an objective counts; the plugin's sidebar sets its scores itself.
package org.bukkit.scoreboard;

public enum Criteria { DUMMY }
