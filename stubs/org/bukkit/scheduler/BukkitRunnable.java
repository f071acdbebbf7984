// Stand-in for Bukkit's BukkitRunnable: a task that is scheduled by itself and can cancel itself.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
	private JavaPlugin plugin;
	private int id;
	public void runTaskTimerAsynchronously(JavaPlugin plugin, long delay, long period) {
		this.plugin = plugin;
		// Runs the task on the main thread, whereas Bukkit runs it asynchronously.
		id = plugin.getServer().scheduleSyncRepeatingTask(plugin, this, delay, period);
	}
	public void cancel() { plugin.getServer().cancelTask(id); }
}
