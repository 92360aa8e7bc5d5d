// Mojang authlib stand-in: no registry serves the real one.
package com.mojang.authlib;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.properties.Property;

public class GameProfile {
	private final Map<String, Property> properties = new HashMap<String, Property>();

	/**
	 * id and name are dropped in this stub, unlike authlib, which keeps them.
	 */
	public GameProfile(UUID id, String name) {
	}

	public Map<String, Property> getProperties() {
		return properties;
	}
}
