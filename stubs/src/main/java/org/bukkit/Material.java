// Bukkit API stand-in: no registry serves the real one.
package org.bukkit;

public enum Material {
	SKULL_ITEM, STAINED_GLASS_PANE, COMPASS, PAPER, EMPTY_MAP, BARRIER
}
