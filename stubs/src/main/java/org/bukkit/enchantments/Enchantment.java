// Stand-in for the Bukkit API of a Minecraft server: only the members this plug-in calls.
package org.bukkit.enchantments;

import java.util.Locale;

public class Enchantment {
	public static final Enchantment SHARPNESS = new Enchantment("sharpness");
	public static final Enchantment EFFICIENCY = new Enchantment("efficiency");
	public static final Enchantment UNBREAKING = new Enchantment("unbreaking");
	public static final Enchantment PROTECTION = new Enchantment("protection");
	public static final Enchantment MENDING = new Enchantment("mending");

	private final String key;

	protected Enchantment(String key) {
		this.key = key;
	}

	@Override
	public String toString() {
		return "Enchantment[minecraft:" + key + ", " + key.toUpperCase(Locale.ROOT) + "]";
	}
}
