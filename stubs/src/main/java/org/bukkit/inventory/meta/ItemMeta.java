// Bukkit API stand-in: no registry serves the real one.
package org.bukkit.inventory.meta;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

public class ItemMeta {
	private String displayName;
	private List<String> lore;
	private final Map<Enchantment, Integer> enchants = new HashMap<Enchantment, Integer>();

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public List<String> getLore() {
		return lore;
	}

	public void setLore(List<String> lore) {
		this.lore = lore;
	}

	/**
	 * ignoreLevelLimit is ignored here; Bukkit refuses levels over the limit unless it is true.
	 */
	public void addEnchant(Enchantment enchantment, int level, boolean ignoreLevelLimit) {
		enchants.put(enchantment, level);
	}

	/** Flags only change what a client draws, so none is kept. */
	public void addItemFlags(ItemFlag... itemFlags) {
	}

	@Override
	public String toString() {
		return displayName + (lore == null ? "" : " " + lore) + (enchants.isEmpty() ? "" : " glow");
	}
}
