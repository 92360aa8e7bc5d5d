// Bukkit API stand-in: no registry serves the real one.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs tasks by server tick; the server calls tick. */
public class BukkitScheduler {
	private static class Task {
		JavaPlugin plugin;
		Runnable runnable;
		long due;
		long period;
	}

	private final List<Task> tasks = new ArrayList<Task>();
	private long now;

	public void runTaskLater(JavaPlugin plugin, Runnable runnable, long delay) {
		runTaskTimer(plugin, runnable, delay, 0);
	}

	public void runTask(JavaPlugin plugin, Runnable runnable) {
		runTaskLater(plugin, runnable, 0);
	}

	/** Runs on another thread; the stand-in waits for it before the tick goes on. */
	public void runTaskTimerAsynchronously(JavaPlugin plugin, Runnable runnable, long delay, long period) {
		runTaskTimer(plugin, () -> CompletableFuture.runAsync(runnable).join(), delay, period);
	}

	/** A period of 0 runs the task once. */
	public void runTaskTimer(JavaPlugin plugin, Runnable runnable, long delay, long period) {
		Task task = new Task();
		task.plugin = plugin;
		task.runnable = runnable;
		task.due = now + delay;
		task.period = period;
		tasks.add(task);
	}

	public void cancelTasks(JavaPlugin plugin) {
		tasks.removeIf(task -> task.plugin == plugin);
	}

	public void tick(long ticks) {
		for (long end = now + ticks; now < end;) {
			now++;
			for (Task task : new ArrayList<Task>(tasks)) {
				if (task.due <= now && tasks.contains(task)) {
					// Bukkit would repeat a timer with period 0 every tick; this stub runs it
					// once.
					if (task.period > 0) {
						task.due = now + task.period;
					} else {
						tasks.remove(task);
					}
					task.runnable.run();
				}
			}
		}
	}
}
