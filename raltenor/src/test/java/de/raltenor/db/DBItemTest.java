/*
 * Parses two stored slot strings with DBItem(String), checks the parsed fields and that getString
 * rebuilds each string exactly, then turns the air slot into an ItemStack.
 */
package de.raltenor.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

/** Reads back the slot strings that the inventory save stores. */
class DBItemTest {
	@Test
	void aStoredSlotReadsBackWithItsEnchantsAndWithoutBlankLore() {
		String sword = "0<v#>Bob's Blade<v#>1<v#>DIAMOND_SWORD<v#>[Sharp<l#>Old]<v#>[SHARPNESS+3<l#>UNBREAKING+1]<v#>12<v#>1561";
		DBItem item = new DBItem(sword);
		assertEquals(List.of("Sharp", "Old"), item.lore);
		assertEquals("SHARPNESS+3#UNBREAKING+1#", item.enchants);
		assertEquals(sword, item.getString());

		String empty = "1<v#><v#>0<v#>air<v#>[]<v#>[]<v#>0<v#>0";
		item = new DBItem(empty);
		// Empty brackets leave the initializer's list empty rather than null, and getString writes
		// it back as "[]".
		assertEquals(List.of(), item.lore);
		assertNull(item.enchants);
		assertEquals(empty, item.getString());
		assertEquals(Material.AIR, item.getItem().getType());
	}
}
