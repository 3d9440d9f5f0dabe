// Stand-in of the Paper server API: the server's task scheduler; its time moves only when the server ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;
    private int lastId;

    /** Runs at the next tick. */
    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(task, 0, 0); }

    /** Runs after delay ticks (at the next tick at the earliest). */
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(task, delay, 0); }

    /** Runs after delay ticks, then every period ticks until cancelled. */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, Math.max(1, period));
    }

    private BukkitTask schedule(Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(++lastId, task, currentTick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    /** One tick: runs the tasks due now, in the order they were scheduled. */
    public void tick() {
        currentTick++;
        for (BukkitTask t : new ArrayList<>(tasks)) {
            if (t.isCancelled() || t.next > currentTick) continue;
            try {
                t.task.run();
            } catch (Throwable ex) {
                System.out.println("[Server] Task #" + t.getTaskId() + " threw an exception:");
                ex.printStackTrace(System.out);
            }
            if (t.period > 0) t.next = currentTick + t.period;
            else t.cancel();
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
