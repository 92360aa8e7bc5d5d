// Bukkit API stand-in: no registry serves the real one.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public class JavaPlugin {
	private String name;
	private File dataFolder;
	private boolean enabled;
	private Logger logger;
	private FileConfiguration config;

	/** Called by the server that loads the plug-in, before onEnable. */
	public void init(String name, File dataFolder) {
		this.name = name;
		this.dataFolder = dataFolder;
		// Only info reaches the server output here; Bukkit prints every level with the plug-in's
		// name.
		logger = new Logger(name, null) {
			@Override
			public void info(String message) {
				Bukkit.getServer().print("[" + name + "] " + message);
			}
		};
	}

	public void onEnable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Logger getLogger() {
		return logger;
	}

	/** The jar's config.yml, overlaid by the one in the data folder when that exists. */
	public FileConfiguration getConfig() {
		if (config == null) {
			config = new FileConfiguration();
			File file = new File(dataFolder, "config.yml");
			try (InputStream jar = getClass().getResourceAsStream("/config.yml");
					InputStream own = file.exists() ? new FileInputStream(file) : null) {
				config.load(jar);
				config.load(own);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return config;
	}
}
