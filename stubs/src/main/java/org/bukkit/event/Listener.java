// Bukkit API stand-in: no registry serves the real one.
package org.bukkit.event;

public interface Listener {
}
