// Bukkit API stand-in: no registry serves the real one.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private static class Handler {
		JavaPlugin plugin;
		Listener listener;
		Method method;
	}

	/** Kept lowest priority first. */
	private final List<Handler> handlers = new ArrayList<Handler>();

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) {
				Handler handler = new Handler();
				handler.plugin = plugin;
				handler.listener = listener;
				handler.method = method;
				handlers.add(handler);
			}
		}
		handlers.sort((a, b) -> a.method.getAnnotation(EventHandler.class).priority()
				.compareTo(b.method.getAnnotation(EventHandler.class).priority()));
	}

	/** Calls each handler that takes this event; what a handler throws goes to the caller. */
	public void callEvent(Event event) {
		for (Handler handler : new ArrayList<Handler>(handlers)) {
			if (handler.method.getParameterTypes()[0].isInstance(event)) {
				try {
					handler.method.invoke(handler.listener, event);
				} catch (ReflectiveOperationException e) {
					// Bukkit logs a handler's exception instead and goes on to the next handler.
					throw new IllegalStateException(e);
				}
			}
		}
	}

	public void disablePlugin(JavaPlugin plugin) {
		handlers.removeIf(handler -> handler.plugin == plugin);
		Bukkit.getScheduler().cancelTasks(plugin);
		// No onDisable runs here, while Bukkit's disablePlugin calls it.
		plugin.setEnabled(false);
	}
}
