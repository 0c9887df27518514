// Stand-in for the Bukkit API of a Minecraft server: only the members this plug-in calls.
package org.bukkit.plugin;

public interface Plugin {
	String getName();

	boolean isEnabled();
}
