// Stand-in for the Bukkit API of a Minecraft server: only the members this plug-in calls.
package org.bukkit;

public enum Material {
	AIR, STONE, DIRT, OAK_LOG, COBBLESTONE, DIAMOND, IRON_ORE, GOLD_ORE, EMERALD, REDSTONE, APPLE, BREAD, TORCH,
	DIAMOND_SWORD(1561), DIAMOND_PICKAXE(1561), IRON_PICKAXE(250), BOW(384), SHIELD(336), IRON_CHESTPLATE(240);

	private final short maxDurability;

	Material() {
		this(0);
	}

	Material(int maxDurability) {
		this.maxDurability = (short) maxDurability;
	}

	public short getMaxDurability() {
		return maxDurability;
	}

	public static Material getMaterial(String name) {
		for (Material material : values()) {
			if (material.name().equals(name)) return material;
		}
		return null;
	}
}
