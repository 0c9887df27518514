// Stand-in for the Bukkit API of a Minecraft server: only the members this plug-in calls.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {
	int getDamage();

	void setDamage(int damage);
}
