// Stand-in of the Paper server API: a scheduled task; it runs when its tick comes, until cancelled.
package org.bukkit.scheduler;

public class BukkitTask {
    private final int id;
    final Runnable task;
    final long period;
    long next;
    private boolean cancelled;

    BukkitTask(int id, Runnable task, long next, long period) {
        this.id = id;
        this.task = task;
        this.next = next;
        this.period = period;
    }

    public int getTaskId() { return id; }
    public boolean isCancelled() { return cancelled; }
    public void cancel() { cancelled = true; }
}
