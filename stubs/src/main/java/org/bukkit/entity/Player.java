// Stand-in for the Bukkit API of a Minecraft server: only the members this plug-in calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.Statistic;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public interface Player {
	String getName();

	UUID getUniqueId();

	Player getPlayer();

	PlayerInventory getInventory();

	Inventory getEnderChest();

	/** Throws IllegalArgumentException for a statistic that is counted per material. */
	int getStatistic(Statistic statistic);

	/** Throws IllegalArgumentException for a statistic that is not counted per material. */
	int getStatistic(Statistic statistic, Material material);
}
