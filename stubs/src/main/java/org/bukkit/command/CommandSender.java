// Bukkit API stand-in: no registry serves the real one.
package org.bukkit.command;

import org.bukkit.Bukkit;

/** The console, or a player; an operator holds every permission, anyone else none. */
public class CommandSender {
	private final String name;
	private boolean op;

	public CommandSender(String name, boolean op) {
		this.name = name;
		this.op = op;
	}

	public String getName() {
		return name;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	/**
	 * The name is ignored here; Bukkit also grants non-operators permissions that default to true.
	 */
	public boolean hasPermission(String permission) {
		return op;
	}

	public void sendMessage(String message) {
		Bukkit.getServer().print("[" + name + "] " + message);
	}
}
