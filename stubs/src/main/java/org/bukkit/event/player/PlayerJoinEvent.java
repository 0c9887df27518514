// Stand-in for the Bukkit API of a Minecraft server: only the members this plug-in calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent {
	private final Player player;

	public PlayerJoinEvent(Player player) {
		this.player = player;
	}

	public final Player getPlayer() {
		return player;
	}
}
