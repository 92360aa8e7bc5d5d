// Minecraft server stand-in: no registry serves one. Loads the plug-in through plugin.yml, runs a console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final CommandSender console = new CommandSender("CONSOLE", true);
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final PrintStream out;
	private final Map<String, Object> commands;
	private final JavaPlugin plugin;
	final Thread thread = Thread.currentThread();

	/** Loads the plug-in that plugin.yml on the class path names, with its data folder in pluginsFolder, and enables it. */
	@SuppressWarnings("unchecked")
	public Server(File pluginsFolder, PrintStream out) throws ReflectiveOperationException {
		this.out = out;
		// Each new Server replaces the static one, while Bukkit.setServer refuses a second server.
		Bukkit.server = this;
		Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		commands = (Map<String, Object>) description.get("commands");
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
		String name = (String) description.get("name");
		plugin.init(name, new File(pluginsFolder, name));
		plugin.setEnabled(true);
		// Called here because this setEnabled only sets a flag, unlike Bukkit's
		// JavaPlugin.setEnabled, which calls onEnable itself.
		plugin.onEnable();
	}

	/** The one argument is the plugins folder; console lines come from standard input. */
	public static void main(String[] args) throws IOException, ReflectiveOperationException {
		Server server = new Server(new File(args[0]), System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			try {
				server.run(line);
			} catch (RuntimeException e) {
				e.printStackTrace(System.out);
			}
		}
		server.pluginManager.disablePlugin(server.plugin);
	}

	/** Runs one console line (see the README), then 20 ticks of server time. */
	public void run(String line) {
		line = line.trim();
		String[] words = line.split(" +");
		if (line.startsWith("/")) {
			command(console, line.substring(1));
		} else if (words[0].equals("tick")) {
			scheduler.tick(Long.parseLong(words[1]));
		} else if (words.length > 1) {
			Player player = players.computeIfAbsent(words[0], Player::new);
			String text = line.substring(words[0].length() + 1);
			if (text.startsWith("/")) {
				command(player, text.substring(1));
			} else if (text.equals("op")) {
				player.setOp(true);
			} else if (words[1].equals("click")) {
				boolean own = words[2].equals("inv");
				player.click(own, Integer.parseInt(words[own ? 3 : 2]), text.endsWith(" shift"));
			} else if (text.equals("close")) {
				player.closeInventory();
			} else if (text.equals("look") || text.equals("look inv")) {
				player.look(words.length > 2);
			} else {
				AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
				// As on a server, chat reaches listeners on another thread.
				CompletableFuture.runAsync(() -> pluginManager.callEvent(event)).join();
				if (!event.isCancelled()) {
					print(player.getName() + ": " + text);
				}
			}
		}
		scheduler.tick(20);
	}

	private void command(CommandSender sender, String text) {
		String[] words = text.split(" +");
		String name = words[0].toLowerCase();
		if (!commands.containsKey(name)) {
			sender.sendMessage("Unknown command");
		} else if (!plugin.isEnabled()) {
			sender.sendMessage("Cannot run /" + name + ": " + plugin.getName() + " is disabled");
		} else {
			plugin.onCommand(sender, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	public void print(String line) {
		out.println(line);
	}

	public Inventory createInventory(Object holder, int size, String title) {
		// The holder is dropped here, while Bukkit's inventory reports it through getHolder.
		return new Inventory(size, title);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}
}
