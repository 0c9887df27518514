// Stand-in for the Bukkit API of a Minecraft server: only the members this plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** The settings of one YAML file; a path such as database.host names a nested key. */
public class FileConfiguration {
	private final Object root;

	private FileConfiguration(Object root) {
		this.root = root;
	}

	/** Reads the file; a missing file gives no settings. */
	public static FileConfiguration load(File file) throws IOException {
		if (!file.exists()) return new FileConfiguration(null);
		try (Reader reader = Files.newBufferedReader(file.toPath())) {
			return new FileConfiguration(new Yaml().load(reader));
		}
	}

	private Object get(String path) {
		Object value = root;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}
}
