// Stand-in for a Minecraft server's player: a name, a uuid made from the name, a 41-slot inventory, a 27-slot
// ender chest and statistics, set by the stand-in server's console or by tests.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.Statistic;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandinPlayer implements Player {
	private final String name;
	private final Slots inventory = new Slots(41);
	private final Slots enderChest = new Slots(27);
	private final Map<String, Integer> statistics = new HashMap<>();
	private static final Set<Material> BLOCKS = EnumSet.of(Material.AIR, Material.STONE, Material.DIRT, Material.OAK_LOG,
			Material.COBBLESTONE, Material.IRON_ORE, Material.GOLD_ORE, Material.TORCH);

	public StandinPlayer(String name) {
		this.name = name;
	}

	/** The uuid a server without accounts gives a name; the account stand-in answers the same. */
	public static UUID uuidOf(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	/** The ender chest for "enderchest", else the inventory. */
	public Slots inventory(String which) {
		return which.equals("enderchest") ? enderChest : inventory;
	}

	public void setStatistic(Statistic statistic, Material material, int value) {
		statistics.put(key(statistic, material), value);
	}

	private static String key(Statistic statistic, Material material) {
		if (statistic.isSubstatistic() != (material != null)) {
			throw new IllegalArgumentException(statistic + (material == null ? " needs a material" : " takes no material"));
		}
		if (statistic == Statistic.MINE_BLOCK && !BLOCKS.contains(material)) {
			throw new IllegalArgumentException(material + " is not a block");
		}
		return statistic + " " + material;
	}

	@Override
	public int getStatistic(Statistic statistic) {
		return getStatistic(statistic, null);
	}

	@Override
	public int getStatistic(Statistic statistic, Material material) {
		return statistics.getOrDefault(key(statistic, material), 0);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public UUID getUniqueId() {
		return uuidOf(name);
	}

	@Override
	public Player getPlayer() {
		return this;
	}

	@Override
	public PlayerInventory getInventory() {
		return inventory;
	}

	@Override
	public Inventory getEnderChest() {
		return enderChest;
	}

	public static class Slots implements PlayerInventory {
		private final ItemStack[] items;

		Slots(int size) {
			items = new ItemStack[size];
		}

		@Override
		public int getSize() {
			return items.length;
		}

		/** Null for an empty slot and for a slot past the size. */
		@Override
		public ItemStack getItem(int index) {
			return index < items.length ? items[index] : null;
		}

		/** Air or null empties the slot. */
		public void setItem(int index, ItemStack item) {
			items[index] = item == null || item.getType() == Material.AIR ? null : item;
		}
	}
}
