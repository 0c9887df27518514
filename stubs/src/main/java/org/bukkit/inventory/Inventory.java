// Stand-in for the Bukkit API of a Minecraft server: only the members this plug-in calls.
package org.bukkit.inventory;

public interface Inventory {
	int getSize();

	/** The item in a slot, or null for an empty slot. */
	ItemStack getItem(int index);
}
