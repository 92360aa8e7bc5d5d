// Bukkit API stand-in: no registry serves the real one.
package org.bukkit.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface EventHandler {
	/**
	 * It has no default here; Bukkit defaults it to NORMAL.
	 */
	EventPriority priority();
}
