// Bukkit API stand-in: no registry serves the real one.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
	private final Player player;
	private final Inventory top;
	private final Inventory clicked;
	private final int slot;
	private final ClickType click;

	/**
	 * Bukkit's constructor takes a view, slot type and raw slot instead.
	 */
	public InventoryClickEvent(Player player, Inventory top, Inventory clicked, int slot, ClickType click) {
		this.player = player;
		this.top = top;
		this.clicked = clicked;
		this.slot = slot;
		this.click = click;
	}

	public Player getWhoClicked() {
		return player;
	}

	/** The upper inventory of the view: the open menu. */
	public Inventory getInventory() {
		return top;
	}

	public Inventory getClickedInventory() {
		return clicked;
	}

	public int getSlot() {
		return slot;
	}

	public ItemStack getCurrentItem() {
		return clicked.getItem(slot);
	}

	public ClickType getClick() {
		return click;
	}
}
