// Bukkit API stand-in: no registry serves the real one.
package org.bukkit.enchantments;

public enum Enchantment {
	ARROW_KNOCKBACK
}
