// Stand-in for the Bukkit API of a Minecraft server: only the members this plug-in calls.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
	/** Throws IllegalStateException when the plug-in is not enabled. */
	void registerEvents(Listener listener, Plugin plugin);

	void disablePlugin(Plugin plugin);
}
