// Stand-in for the Bukkit server API, which no registry here serves: tasks that run on the
// server's ticks, which the stand-in server advances.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    private static final class Task {
        private final Runnable runnable;
        private final long period;
        private long nextTick;

        private Task(Runnable runnable, long nextTick, long period) {
            this.runnable = runnable;
            this.nextTick = nextTick;
            this.period = period;
        }
    }

    /** Runs the task once, on the next tick. */
    public synchronized void runTask(Plugin plugin, Runnable task) {
        tasks.add(new Task(task, currentTick + 1, 0));
    }

    /** Runs the task after delay ticks, then every period ticks. */
    public synchronized void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(task, currentTick + Math.max(1, delay), Math.max(1, period)));
    }

    /** Advances one tick and runs the tasks that are due. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Task task : tasks) {
                if (task.nextTick <= currentTick) {
                    due.add(task);
                    task.nextTick += task.period;
                }
            }
            tasks.removeIf(task -> due.contains(task) && task.period == 0);
        }
        // A task's exception reaches the caller and skips the later due tasks, whereas Bukkit logs
        // it and runs the rest.
        due.forEach(task -> task.runnable.run());
    }
}
