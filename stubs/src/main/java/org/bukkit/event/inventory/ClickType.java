// Bukkit API stand-in: no registry serves the real one.
package org.bukkit.event.inventory;

public enum ClickType {
	LEFT, SHIFT_LEFT;

	public boolean isShiftClick() {
		return this == SHIFT_LEFT;
	}
}
