// Stand-in for the Bukkit API of a Minecraft server: only the members this plug-in calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
	/**
	 * Runs the task on the server thread after delay ticks, then every period ticks, at 20 ticks a second.
	 * Throws IllegalStateException when the plug-in is not enabled.
	 */
	int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period);
}
