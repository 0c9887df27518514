// Stand-in for the Bukkit API of a Minecraft server: only the members this plug-in calls, and init and
// setEnabled, through which the stand-in server starts and stops it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	private String name;
	private File dataFolder;
	private ClassLoader classLoader;
	private boolean enabled;
	private FileConfiguration config;

	/** Called by the server once, before the plug-in is enabled. */
	public final void init(String name, File dataFolder, ClassLoader classLoader) {
		this.name = name;
		this.dataFolder = dataFolder;
		this.classLoader = classLoader;
	}

	public final String getName() {
		return name;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	/** Sets the state, then calls onEnable or onDisable when it changed. */
	public final void setEnabled(boolean enabled) {
		if (this.enabled == enabled) return;
		this.enabled = enabled;
		if (enabled) onEnable();
		else onDisable();
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	/** Copies a resource of the plug-in's jar into its data folder; an existing file is kept unless replace is true. */
	public void saveResource(String resourcePath, boolean replace) {
		File file = new File(dataFolder, resourcePath);
		if (file.exists() && !replace) return;
		try (InputStream in = classLoader.getResourceAsStream(resourcePath)) {
			if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
			file.getParentFile().mkdirs();
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void saveDefaultConfig() {
		saveResource("config.yml", false);
	}

	/** The data folder's config.yml, read on first use. */
	public FileConfiguration getConfig() {
		try {
			if (config == null) config = FileConfiguration.load(new File(dataFolder, "config.yml"));
			return config;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
