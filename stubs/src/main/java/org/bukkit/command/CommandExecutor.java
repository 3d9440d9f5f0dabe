// Stand-in of the Paper server API: runs a command; false means it was used wrongly.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
