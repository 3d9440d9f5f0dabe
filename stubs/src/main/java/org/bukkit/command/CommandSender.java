// Stand-in of the Paper server API: whoever runs a command: a player or the console.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {
    String getName();
    void sendMessage(Component message);
    void sendMessage(String message);
    boolean hasPermission(String node);
    boolean isOp();
}
