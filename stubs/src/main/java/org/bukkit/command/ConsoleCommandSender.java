// Stand-in of the Paper server API: the server console; it holds every permission and prints what it receives.
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {
    @Override public String getName() { return "CONSOLE"; }
    @Override public void sendMessage(Component message) { Server.show("console", "chat", message); }
    @Override public void sendMessage(String message) { sendMessage(Component.text(message)); }
    @Override public boolean hasPermission(String node) { return true; }
    @Override public boolean isOp() { return true; }
}
