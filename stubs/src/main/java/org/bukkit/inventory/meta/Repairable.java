// Stand-in for the Bukkit API of a Minecraft server: only the members this plug-in calls.
package org.bukkit.inventory.meta;

public interface Repairable extends ItemMeta {
	int getRepairCost();
}
