// Stand-in of the Paper server API: a task that can schedule and cancel itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    /**
     * Unlike Bukkit, which throws when already scheduled, this schedules again.
     */
    public BukkitTask runTaskLater(Plugin plugin, long delay) {
        task = Bukkit.getServer().getScheduler().runTaskLater(plugin, this, delay);
        return task;
    }

    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        task = Bukkit.getServer().getScheduler().runTaskTimer(plugin, this, delay, period);
        return task;
    }

    public boolean isCancelled() { return task != null && task.isCancelled(); }

    public void cancel() {
        if (task == null) throw new IllegalStateException("Not scheduled yet");
        task.cancel();
    }
}
