// Stand-in for the Bukkit API of a Minecraft server: only the members this plug-in calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.Repairable;

public class ItemStack {
	private final Material type;
	private int amount;
	private Meta meta;

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
		meta = type == Material.AIR ? null : new Meta();
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	/** A copy of the item's meta, or null for air. */
	public ItemMeta getItemMeta() {
		return meta == null ? null : meta.copy();
	}

	public boolean setItemMeta(ItemMeta meta) {
		this.meta = ((Meta) meta).copy();
		return true;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ItemStack && type == ((ItemStack) other).type && amount == ((ItemStack) other).amount
				&& Objects.equals(meta, ((ItemStack) other).meta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, amount, meta);
	}

	private static class Meta implements Damageable, Repairable {
		private String displayName;
		private List<String> lore;
		private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
		private int damage;

		Meta copy() {
			Meta copy = new Meta();
			copy.displayName = displayName;
			copy.setLore(lore);
			copy.enchants.putAll(enchants);
			copy.damage = damage;
			return copy;
		}

		public String getDisplayName() {
			return displayName;
		}

		public void setDisplayName(String name) {
			displayName = name;
		}

		public List<String> getLore() {
			return lore == null ? null : new ArrayList<>(lore);
		}

		public void setLore(List<String> lore) {
			this.lore = lore == null ? null : new ArrayList<>(lore);
		}

		public Map<Enchantment, Integer> getEnchants() {
			return new LinkedHashMap<>(enchants);
		}

		/**
		 * Any level is stored here and ignoreLevelRestriction is ignored, whereas Bukkit refuses a
		 * level outside the enchantment's range unless that flag is true.
		 */
		public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
			return !Objects.equals(enchants.put(enchantment, level), level);
		}

		/**
		 * Always false, with no setter, whereas Bukkit returns the item's stored flag.
		 */
		public boolean isUnbreakable() {
			return false;
		}

		public int getDamage() {
			return damage;
		}

		public void setDamage(int damage) {
			this.damage = damage;
		}

		/**
		 * Always 0, whereas Bukkit returns the stored repair cost.
		 */
		public int getRepairCost() {
			return 0;
		}

		private List<Object> fields() {
			return Arrays.asList(displayName, lore, enchants, damage);
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof Meta && fields().equals(((Meta) other).fields());
		}

		@Override
		public int hashCode() {
			return fields().hashCode();
		}
	}
}
