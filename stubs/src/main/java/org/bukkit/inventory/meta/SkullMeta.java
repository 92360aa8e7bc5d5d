// Bukkit API stand-in: no registry serves the real one.
package org.bukkit.inventory.meta;

import com.mojang.authlib.GameProfile;

public class SkullMeta extends ItemMeta {
	/** Set by reflection only, as a plug-in sets a head's skin. */
	private GameProfile profile;

	@Override
	public String toString() {
		return super.toString() + (profile == null ? "" : " " + profile.getProperties().get("textures").getValue());
	}
}
