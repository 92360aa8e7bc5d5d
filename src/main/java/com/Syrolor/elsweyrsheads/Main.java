/*
 * Runs a Bukkit plug-in that downloads a Base64-encoded list of decorative heads from the
 * configured database-url, builds skull items from it and shows them in paged chest menus or in
 * one search result menu. loadDatabase fills heads on the server thread and rebuilds the cached
 * page inventories through createInventories, which later menus read. Players search by command or
 * through a chat prompt: chatInput holds players whose next chat line is a query. Every menu title
 * carries the same colour-code marker, which menuClick and onClose use to tell these menus from
 * other inventories.
 */
package com.Syrolor.elsweyrsheads;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.commons.codec.binary.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Acts as both the plug-in and its event listener, so onEnable registers this same object for the
 * click, close and chat handlers.
 */
public class Main extends JavaPlugin implements Listener {

	String prefixMsg = "§3Elsweyr§8> ";
	/**
	 * Synchronized because the asynchronous chat handler checks membership off the server thread
	 * while commands and clicks change it on that thread.
	 */
	List<Player> chatInput = Collections.synchronizedList(new ArrayList<Player>());
	/**
	 * Built skull items in database order; page n of the menu shows indices (n-1)*45 to n*45-1.
	 */
	List<ItemStack> heads = new ArrayList<ItemStack>();
	/**
	 * Only the key "heads" is written and read; its list holds one inventory per page, with page 1
	 * at index 0.
	 */
	HashMap<String, List<Inventory>> allInventories = new HashMap<String, List<Inventory>>();
	int totalAmount = 0;

	String searchMsg1 = "§bType your search query.";
	String searchMsg2 = "§bType §cStop §bor §cCancel §bto cancel.";
	String cancelledSearch = "§cCancelled search query";

	String cancelSearch = "§cCancel search query";
	String searchForMoreHeads = "§bSearch for more heads";
	String lookingFor = "§bLooking for";
	String noHeadsFound = "§eNo heads found, Try again!";
	String moreSpecific = "§bPlease be more specific!";
	String headsFound = "§eHeads found!";

	public void onEnable() {
		Bukkit.getServer().getPluginManager().registerEvents(this, this);

		// The first timed reload comes one full period after enabling, so the load below supplies
		// the heads at startup.
		every6h();
		loadDatabase();
	}

	public void createInventories() {
		// The template page: all 54 slots start as filler panes, then the compass and up to seven
		// page buttons are laid over it before it is copied into each real page.
		Inventory inv = Bukkit.getServer().createInventory(null, 54,
				"§9§r§9§9Elsweyr's Heads Collections");
		for (int g = 0; g < 54; g++) {
			inv.setItem(g, createItem(Material.STAINED_GLASS_PANE, "§3", ""));
		}
		ItemStack searchItem = createItem(Material.COMPASS, "§bSearch for heads", "");
			
		inv.setItem(53, searchItem);
		List<Inventory> list = new ArrayList<Inventory>();
		int size = heads.size();
		// Rounds up to whole pages of 45 head slots, e.g. 100 heads give 99/45+1 = 3 pages; an
		// empty list still yields one page because Java truncates -1/45 to 0.
		int pages = (size - 1) / 45 + 1;
		for (int y = 1; y <= 7; y++) {

			if (pages >= y) {
				// Slots 45 to 51 hold page buttons, and each button's stack amount equals its page
				// number, which menuClick reads to pick the page.
				inv.setItem(y + 44, createItem(Material.PAPER, "§cPage " + y, ""));
				inv.getItem(y + 44).setAmount(y);
			}
		}
		for (int z = 1; z <= pages; z++) {
			Inventory inv3 = Bukkit.getServer().createInventory(null, 54,
					"§9§r§9§9Elsweyr's Head Collections");
			inv3.setContents(inv.getContents());
			// With more than seven pages, from page 5 on the seven buttons slide so the current
			// page stays among them.
			if (z >= 5 && pages > 7) {
				// On the last three pages the buttons show the last seven pages, e.g. pages = 10
				// and z = 9 show pages 4 to 10 and mark slot 7-(10-9)+44 = 50.
				if (z > pages - 3) {
					for (int y = 1; y <= 7; y++) {
						inv3.setItem(y + 44, createItem(Material.PAPER, "§cPage " + (pages - (7 - y)), ""));
						inv3.getItem(y + 44).setAmount(pages - (7 - y));
					}
					inv3.setItem(7 - (pages - z) + 44, createItem(Material.EMPTY_MAP, "§cPage " + z, ""));
					inv3.getItem(7 - (pages - z) + 44).setAmount(z);
					enchantItem(7 - (pages - z) + 44, inv3);
				} else {
					for (int y = 1; y <= 7; y++) {
						// Otherwise the window is centred, with page z in the middle slot 48 and
						// z-3 to z+3 around it, e.g. z = 5 shows pages 2 to 8.
						inv3.setItem(y + 44, createItem(Material.PAPER, "§cPage " + (z + y - 4), ""));
						inv3.getItem(y + 44).setAmount(z + y - 4);
					}
					inv3.setItem(48, createItem(Material.EMPTY_MAP, "§cPage " + z, ""));
					inv3.getItem(48).setAmount(z);
					enchantItem(48, inv3);
				}
			} else {
				// Here z is at most 7, so the current page's button is simply slot z+44; it
				// becomes an enchanted empty map instead of paper.
				inv3.setItem(z + 44, createItem(Material.EMPTY_MAP, "§cPage " + z, ""));
				inv3.getItem(z + 44).setAmount(z);
				enchantItem(z + 44, inv3);
			}

			if (z == pages) {

				int pageSize = 45;
				if (z == pages) {
					// The last page holds the remainder, e.g. 100 heads leave 10 on page 3 at
					// indices 90 to 99; an exact multiple of 45 fills it, and an empty list leaves
					// it with no heads.
					pageSize = size % 45;
					if (pageSize == 0 && size > 0) {
						pageSize = 45;
					}
				}
				for (int q = 0; q < pageSize; q++) {
					inv3.setItem(q, heads.get(q + ((z - 1) * 45)));
				}
				list.add(inv3);
			} else {
				for (int q = 0; q < 45; q++) {
					inv3.setItem(q, heads.get(q + ((z - 1) * 45)));
				}
				list.add(inv3);
			}
		}

		// Replaces the whole page list at once, so menus opened afterwards see the new pages.
		allInventories.put("heads", list);
	}

	public void every6h() {
		// The delay and period are in server ticks. At the nominal 20 ticks per second, 445000
		// ticks is about 6.2 hours. It downloads off the server thread.
		Bukkit.getScheduler().runTaskTimerAsynchronously(this, new Runnable() {
			public void run() {
				loadDatabase();
			}
		}, 445000L, 445000L);
	}

	public void disablePlugin() {
		Bukkit.getPluginManager().disablePlugin(this);
	}

	public void loadDatabase() {
		String database = null;
		URL url;
		try {
			url = new URL(getConfig().getString("database-url"));
			try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))) {
				String str;
				// Lines are joined without separators, so line breaks in the Base64 text do not
				// reach the decoder.
				while ((str = in.readLine()) != null) {
					database = database + str;
				}
			}
		} catch (MalformedURLException e) {
			getLogger().info("Invalid URL");
			disablePlugin();
			return;
		} catch (IOException e) {
			getLogger().info("No connection");
			// A failed reload keeps the heads it has; only a failed first load disables the plug-in.
			if (heads.isEmpty()) {
				disablePlugin();
			}
			return;
		}
		// The payload decodes to UTF-8 text of records separated by ";", each holding category,
		// name, texture value and optional lore separated by ", ".
		database = StringUtils.newStringUtf8(Base64.getDecoder().decode(database));
		String[] records = database.split(";");
		// Menus and searches read the heads on the server thread, so they change there.
		Runnable replaceHeads = new Runnable() {
			public void run() {
				// Clearing first makes a reload replace the list rather than add to it.
				heads.clear();
				getLogger().info("Found " + records.length + " heads in the database!");
				for (int x = 0; x < records.length; x++) {
					String[] fields = records[x].split(", ");
					// "&" colour codes become Minecraft's "§" codes; the first record's category
					// then loses three leading characters and each later one loses two.
					String cat = fields[0].replace("&", "§");
					if (x == 0) {
						cat = cat.substring(3);
					} else {
						cat = cat.substring(2);
					}

					String name = fields[1];
					String data = fields[2];
					String lore = "";
					// A record with only three fields gets an empty lore line.
					if (fields.length == 4) {
						lore = fields[3].replace("&", "§");
					}

					ItemStack skull = createHead(name, lore, data, cat);

					heads.add(skull);
					// The pages are rebuilt after each added head, so the final pass leaves pages
					// for the full list.
					createInventories();
				}
			}
		};
		// A reload started by a command already runs on the server thread and applies at once; the
		// timer's asynchronous download hands the change back with runTask.
		if (Bukkit.isPrimaryThread()) {
			replaceHeads.run();
		} else {
			Bukkit.getScheduler().runTask(this, replaceHeads);
		}
	}

	public ItemStack createHead(String name, String lore, String data, String cat) {
		// The lore always has three lines with the category first, and searchHeads matches queries
		// against that first line.
		ItemStack item = new ItemStack(Material.SKULL_ITEM);
		item.setDurability((short) 3);
		SkullMeta headMeta = (SkullMeta) item.getItemMeta();

		headMeta.setDisplayName("§9" + name);
		List<String> loreList = new ArrayList<String>();
		loreList.add(cat);
		loreList.add(lore);
		loreList.add("§3~ Elsweyr");
		headMeta.setLore(loreList);

		// the skin texture is set through the meta's private profile field
		GameProfile profile = new GameProfile(UUID.randomUUID(), null);
		// The texture value from the record goes in as the profile's textures property, and the
		// random UUID gives each head its own profile.
		profile.getProperties().put("textures", new Property("textures", data));
		Field profileField = null;
		try {
			profileField = headMeta.getClass().getDeclaredField("profile");
			profileField.setAccessible(true);
			profileField.set(headMeta, profile);
		} catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException error) {

		}
		item.setItemMeta(headMeta);

		return item;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

		// Every command this plug-in receives from a player with an open chat prompt cancels that
		// prompt first, even when the command then opens another.
		if (sender instanceof Player) {

			Player p = (Player) sender;

			if (chatInput.contains(p)) {

				p.sendMessage(prefixMsg + cancelledSearch);

				for (int y = 0; y < chatInput.size(); y++) {
					if (p == chatInput.get(y)) {
						chatInput.remove(y);
					}
				}
			}
		}

		// /ehc alone opens page 1 of the heads menu for players; the console only gets a usage
		// line.
		if (cmd.getName().equalsIgnoreCase("ehc") && args.length == 0) {

			if (!(sender instanceof Player)) {
				getLogger().info("Error: /ehc reload|update");
				return true;
			}
			openHeadMenu((Player) sender, "command", 1);
			return true;
		} else if (cmd.getName().equalsIgnoreCase("ehc") && args.length == 1) {
			if ((args[0].equalsIgnoreCase("search") || args[0].equalsIgnoreCase("s")) && args.length != 2) {
				if (!(sender instanceof Player)) {
					getLogger().info("Cannot be used in console!");
					return true;
				}
				enableInputSearch((Player) sender);
				return true;
			}

			// Without ehc.admin the update branch is skipped and the sender falls through to the
			// usage message.
			if (args[0].equalsIgnoreCase("update") || args[0].equalsIgnoreCase("u")) {
				if (sender.hasPermission("ehc.admin")) {
					// On this thread the download and the page rebuild finish before the reply
					// below is sent.
					loadDatabase();

					if (!(sender instanceof Player)) {

						return true;
					}
					sender.sendMessage(prefixMsg + "§aUpdated database!");
					return true;
				}
			}
			if (!(sender instanceof Player)) {
				getLogger().info("Error: /ehc update");
				return true;
			}
			if (sender.hasPermission("ehc.admin")) {
				sender.sendMessage("§4Error: §c/ehc search§7|§cupdate");
			} else {
				sender.sendMessage("§4Error: §c/ehc search [input]");
			}
			return true;
		} else if (cmd.getName().equalsIgnoreCase("ehc") && args.length >= 2) {
			if (args[0].equalsIgnoreCase("search") || args[0].equalsIgnoreCase("s")) {
				if (!(sender instanceof Player)) {
					getLogger().info("Error: /ehc update");
					return true;
				}

				// Only the word after search is used, and underscores become spaces, e.g. /ehc s
				// red_apple searches for "red apple".
				String input = args[1];

				input = input.replaceAll("_", " ");
				searchHeads((Player) sender, input.toLowerCase());

				return true;
			}
			if (sender.hasPermission("ehc.admin")) {
				sender.sendMessage("§4Error: §c/ehc search§7|§cupdate");
			} else {
				sender.sendMessage("§4Error: §c/ehc search [input]");
			}
			return true;
		}
		// Returning true on every path means Bukkit never prints the command's usage text itself.
		return true;
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onClose(InventoryCloseEvent e) {

		if (!(e.getPlayer() instanceof Player)) {
			return;
		}
		Player p = (Player) e.getPlayer();

		// Resends the player's inventory one tick after a marked menu closes, so the client shows
		// the server's contents after the clicks the menu cancelled.
		if (e.getInventory().getName().contains("§9§r§9")) {

			Bukkit.getScheduler().runTaskLater(this, new Runnable() {
				public void run() {
					p.updateInventory();
				}
			}, 1L);
		}
	}

	public void enableInputSearch(Player p) {
		// A player already waiting is not added twice and gets no repeated prompt.
		if (!chatInput.contains(p)) {
			chatInput.add(p);
			p.sendMessage(prefixMsg + searchMsg1);
			p.sendMessage(prefixMsg + searchMsg2);
		}

	}

	/**
	 * LOWEST priority makes this run before other chat listeners, and cancelling the event keeps
	 * the query out of public chat. The query is handled on the server thread.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void inputSearch(AsyncPlayerChatEvent e) {

		Player p = e.getPlayer();
		if (chatInput.contains(p)) {
			e.setCancelled(true);

			String chatMsg = e.getMessage();
			Bukkit.getScheduler().runTask(this, new Runnable() {
				public void run() {
					// The prompt is single use: the player is removed before the query runs, and
					// searchHeads adds them back when no fitting result is found.
					for (int x = 0; x < chatInput.size(); x++) {
						if (p == chatInput.get(x)) {
							chatInput.remove(x);
						}
					}

					// Cancel and stop match in any letter case and reopen page 1 of the heads
					// menu.
					if (chatMsg.toLowerCase().equals("cancel") || chatMsg.toLowerCase().equals("stop")) {
						p.sendMessage(prefixMsg + cancelledSearch);
						openHeadMenu(p, "heads", 1);
						return;
					}

					searchHeads(p, chatMsg.toLowerCase());
				}
			});
		}

	}

	public void searchHeads(Player p, String input) {
		p.sendMessage(prefixMsg + lookingFor + " \"§6" + input + "§e\"");

		List<ItemStack> foundHeads = new ArrayList<ItemStack>();

		for (int x = 0; x < heads.size(); x++) {
			// Matches by substring in the lowercased display name or first lore line, the
			// category; both callers lowercase the input.
			if (heads.get(x).getItemMeta().getDisplayName().toLowerCase().contains(input)
					|| heads.get(x).getItemMeta().getLore().get(0).toLowerCase().contains(input)) {
				foundHeads.add(heads.get(x));
			}
		}
		if (foundHeads.size() == 0) {
			p.sendMessage(prefixMsg + noHeadsFound);
			enableInputSearch(p);
		} else if (foundHeads.size() > 45) {
			p.sendMessage(prefixMsg + moreSpecific);
			enableInputSearch(p);
		} else {
			p.sendMessage(prefixMsg + "§6" + foundHeads.size() + " " + headsFound);
			openSearchMenu(foundHeads, p, 1);
		}
	}

	public void openSearchMenu(List<ItemStack> heads, Player p, int page) {
		Inventory inv = Bukkit.getServer().createInventory(null, 54,
				"§9§r§9§9Search: §8" + heads.size() + " Head(s)");
		for (int x = 0; x < 54; x++) {
			inv.setItem(x, createItem(Material.STAINED_GLASS_PANE, "§3", ""));
		}
		// The barrier leads back to the heads menu and the compass starts a new chat query, both
		// handled in menuClick.
		inv.setItem(45, createItem(Material.BARRIER, cancelSearch, ""));
		inv.setItem(53, createItem(Material.COMPASS, searchForMoreHeads, ""));

		// With at most 45 heads, filling from slot 0 leaves the barrier at 45 and the compass at
		// 53 in place.
		for (int x = 0; x < heads.size(); x++) {
			inv.setItem(x, heads.get(x));
		}

		p.openInventory(inv);
	}

	@EventHandler(priority = EventPriority.LOWEST)
	public void menuClick(InventoryClickEvent e) {
		try {
			// Only clicks while a marked menu is open are handled; a null lookup anywhere below
			// ends in the catch and leaves the event as it is.
			Player p = (Player) e.getWhoClicked();

			if (!e.getInventory().getName().contains("§9§r§9")) {
				return;
			}
			// Shift-clicks in the player's own inventory are cancelled so items cannot be moved
			// into the menu.
			if (!e.getClickedInventory().getName().contains("§9§r§9") && e.getClick().isShiftClick()) {
				e.setCancelled(true);
			}

			if (!e.getCurrentItem().hasItemMeta()) {
				return;
			}

			if (e.getCurrentItem().getType().equals(Material.SKULL_ITEM)
					&& e.getClickedInventory().getName().contains("§9§r§9")) {
				// Adds the clicked head to the player's inventory and cancels the click so the
				// head stays in the menu.
				p.getInventory().addItem(e.getCurrentItem());
				e.setCancelled(true);
				return;
			}

			if (e.getCurrentItem().getType().equals(Material.PAPER)
					&& e.getClickedInventory().getName().contains("§9§r§9")) {
				// The paper's stack amount is its page number, as set in createInventories.
				int page = e.getCurrentItem().getAmount();
				openHeadMenu(p, "heads", page);
				e.setCancelled(true);
				return;
			}

			// Filler panes and the current page's empty map do nothing.
			if (e.getCurrentItem().getType().equals(Material.STAINED_GLASS_PANE)
					|| e.getCurrentItem().getType().equals(Material.EMPTY_MAP)) {
				if (e.getClickedInventory().getName().contains("§9§r§9")) {
					e.setCancelled(true);
					return;
				}
			}
			if (e.getCurrentItem().getType().equals(Material.COMPASS)
					&& e.getClickedInventory().getName().contains("§9§r§9")) {
				enableInputSearch(p);
				e.setCancelled(true);
				p.closeInventory();
				return;
			}

			// The slot check keeps this branch to the lower rows, where the search menu's barrier
			// sits at 45.
			if (e.getCurrentItem().getType().equals(Material.BARRIER)
					&& e.getClickedInventory().getName().contains("§9§r§9") && e.getSlot() > 8) {
				openHeadMenu(p, "heads", 1);
				e.setCancelled(true);
				return;
			}

			// Any other click inside a marked menu is cancelled, while clicks in the player's own
			// inventory go through.
			if (e.getClickedInventory().getName().contains("§9§r§9")) {
				e.setCancelled(true);
				return;
			}
		} catch (NullPointerException error) {
			return;
		}
	}

	public ItemStack createItem(Material mat, String name, String lore) {
		ItemStack item = new ItemStack(mat);
		ItemMeta itemMeta = item.getItemMeta();

		itemMeta.setDisplayName(name);
		if (lore != "") {
			List<String> loreList = new ArrayList<String>();
			loreList.add(lore);
			itemMeta.setLore(loreList);
		}

		item.setItemMeta(itemMeta);

		if (mat == Material.STAINED_GLASS_PANE) {
			item.setDurability((short) 8);
		}

		return item;
	}

	public void enchantItem(int slot, Inventory inv) {
		ItemMeta meta = inv.getItem(slot).getItemMeta();
		// The hidden enchantment only adds the glint that marks the current page button; true
		// allows level 10 beyond the normal maximum.
		meta.addEnchant(Enchantment.ARROW_KNOCKBACK, 10, true);
		meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

		inv.getItem(slot).setItemMeta(meta);

	}

	public void openHeadMenu(Player p, String cat, int page) {

		List<String> disabledCategories = getConfig().getStringList("disabled-categories");
		for (int x = 0; x < disabledCategories.size(); x++) {
			disabledCategories.set(x, disabledCategories.get(x).toLowerCase());
		}

		// Opening two ticks later moves it out of the click or chat task that called it; pages
		// always come from the "heads" list whatever cat is.
		Bukkit.getScheduler().runTaskLater(this, new Runnable() {
			public void run() {
				List<Inventory> invList = allInventories.get("heads");
				// page is 1-based and must lie within the stored pages.
				Inventory inv = invList.get(page - 1);
				p.openInventory(inv);
			}
		}, 2L);

	}
}
