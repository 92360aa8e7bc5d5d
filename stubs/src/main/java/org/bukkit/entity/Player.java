// Bukkit API stand-in: no registry serves the real one.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Player extends CommandSender {
	private final Inventory inventory = new Inventory(36, "Inventory");
	private Inventory open;

	public Player(String name) {
		super(name, false);
	}

	public Inventory getInventory() {
		return inventory;
	}

	public void openInventory(Inventory inv) {
		if (!Bukkit.isPrimaryThread()) {
			throw new IllegalStateException("inventory opened off the server thread");
		}
		closeInventory();
		open = inv;
		sendMessage("opens " + inv.getName());
	}

	public void closeInventory() {
		if (open != null) {
			Inventory closing = open;
			open = null;
			Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this, closing));
		}
	}

	public void updateInventory() {
		sendMessage("inventory updated");
	}

	/**
	 * A click on a slot of the open inventory, or of his own. Unless a listener cancels it, the
	 * clicked item moves to the other inventory.
	 */
	public void click(boolean own, int slot, boolean shift) {
		Inventory top = open == null ? inventory : open;
		Inventory clicked = own ? inventory : top;
		ItemStack item = clicked.getItem(slot);
		InventoryClickEvent event = new InventoryClickEvent(this, top, clicked, slot,
				shift ? ClickType.SHIFT_LEFT : ClickType.LEFT);
		Bukkit.getPluginManager().callEvent(event);
		Inventory other = clicked == top ? inventory : top;
		// Any uncancelled click moves the whole item across; in Bukkit a plain click puts it on
		// the cursor.
		if (!event.isCancelled() && item != null && other != clicked) {
			clicked.setItem(slot, null);
			other.addItem(item);
		}
	}

	/** Prints the open inventory, or his own, one line per filled slot. */
	public void look(boolean own) {
		Inventory inv = own ? inventory : open;
		if (inv == null) {
			sendMessage("has no inventory open");
			return;
		}
		sendMessage(inv.getName());
		ItemStack[] items = inv.getContents();
		for (int slot = 0; slot < items.length; slot++) {
			if (items[slot] != null) {
				sendMessage(slot + " " + items[slot]);
			}
		}
	}
}
