// Bukkit API stand-in: no registry serves the real one.
package org.bukkit.event;

/** Handlers run in this order. */
public enum EventPriority {
	LOWEST, HIGHEST
}
