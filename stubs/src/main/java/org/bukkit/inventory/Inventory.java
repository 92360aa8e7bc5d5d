// Bukkit API stand-in: no registry serves the real one.
package org.bukkit.inventory;

/** Keeps the very items it is given. */
public class Inventory {
	private final String name;
	private final ItemStack[] items;

	public Inventory(int size, String name) {
		this.items = new ItemStack[size];
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public ItemStack getItem(int slot) {
		return items[slot];
	}

	public void setItem(int slot, ItemStack item) {
		items[slot] = item;
	}

	public ItemStack[] getContents() {
		return items.clone();
	}

	public void setContents(ItemStack[] contents) {
		System.arraycopy(contents, 0, items, 0, contents.length);
	}

	/** Puts the item into the first empty slot; a full inventory drops it. */
	public void addItem(ItemStack item) {
		// Stacks never merge here; Bukkit merges them and returns what did not fit.
		for (int slot = 0; slot < items.length; slot++) {
			if (items[slot] == null) {
				items[slot] = item;
				return;
			}
		}
	}
}
