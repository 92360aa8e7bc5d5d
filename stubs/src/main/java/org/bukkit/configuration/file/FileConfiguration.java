// Bukkit API stand-in: no registry serves the real one.
package org.bukkit.configuration.file;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final Map<String, Object> values = new HashMap<String, Object>();

	/** Adds a YAML file's keys over those already read; a missing or empty file adds nothing. */
	public void load(InputStream in) {
		Map<String, Object> file = in == null ? null : new Yaml().<Map<String, Object>>load(in);
		if (file != null) {
			values.putAll(file);
		}
	}

	/**
	 * Only top-level keys are found here; Bukkit follows a dotted path into nested sections.
	 */
	public String getString(String key) {
		Object value = values.get(key);
		return value == null ? null : value.toString();
	}

	@SuppressWarnings("unchecked")
	public List<String> getStringList(String key) {
		Object value = values.get(key);
		return value instanceof List ? new ArrayList<String>((List<String>) value) : new ArrayList<String>();
	}
}
