// Bukkit API stand-in: no registry serves the real one.
package org.bukkit.inventory;

public enum ItemFlag {
	HIDE_ENCHANTS
}
