// Bukkit API stand-in: no registry serves the real one.
package org.bukkit;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Bukkit {
	static Server server;

	/**
	 * Primary means whichever thread constructed the Server.
	 */
	public static boolean isPrimaryThread() {
		return Thread.currentThread() == server.thread;
	}

	public static Server getServer() {
		return server;
	}

	public static PluginManager getPluginManager() {
		return server.getPluginManager();
	}

	public static BukkitScheduler getScheduler() {
		return server.getScheduler();
	}
}
