// Stand-in for the Bukkit API of a Minecraft server: only the members this plug-in calls.
package org.bukkit;

import java.util.Locale;

public enum Statistic {
	MINE_BLOCK(true), PICKUP(true), CRAFT_ITEM(true), ITEM_ENCHANTED, PLAY_ONE_MINUTE, TIME_SINCE_DEATH, JUMP, DAMAGE_DEALT,
	DAMAGE_TAKEN, DAMAGE_BLOCKED_BY_SHIELD, PLAYER_KILLS, DEATHS, MOB_KILLS, WALK_ONE_CM, SPRINT_ONE_CM, SWIM_ONE_CM,
	FALL_ONE_CM, FLY_ONE_CM;

	private final boolean substatistic;

	Statistic() {
		this(false);
	}

	Statistic(boolean substatistic) {
		this.substatistic = substatistic;
	}

	/** True for statistics that are counted per material. */
	public boolean isSubstatistic() {
		return substatistic;
	}

	public NamespacedKey getKey() {
		return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
	}
}
