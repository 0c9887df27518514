// Stand-in for the Bukkit API of a Minecraft server: only the members this plug-in calls.
package org.bukkit.event;

public interface Listener {
}
