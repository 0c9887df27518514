package de.raltenor.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bukkit.Color;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.Repairable;

/**
 * Snapshot of one ItemStack. The constructor needs a non-null stack with item meta; otherwise it
 * throws the NullPointerException that the save loops turn into an AIR row.
 */
public class DBItem {
	//Normal Items
	public short slot;
	public String type; 			//VARCHAR(255)
	public int amount; 				//TINYINT(2) UNSIGNED
	public String displayname; 		//VARCHAR(30)
	public List<String> lore; 			//VARCHAR(255)
	public String enchants; 		//VARCHAR(255)  	Enchant+Level#
	public boolean unbreakable;
	public short durabilitylost; 	//SMALLINT UNSIGNED
	public short durability; 		//SMALLINT UNSIGNED		maximum durability of the type
	public short repaircost;
	//Banners
	public String basecolor;
	public ArrayList<String> colorandpattern;
	//Blocks
	public String blockmaterial;
	//Books
	public String title;
	public String author;
	public ArrayList<String> pages;
	public String generationcode;
	//Skulls
	public String skullowner;
	//Leather
	public Color leather_color;
	//Potions
	public String potiontype;
	public ArrayList<HashMap<String, Byte>> book_enchants = new ArrayList<HashMap<String, Byte>>(); //Each map holds enchantment names and their level

	public DBItem(ItemStack is, short slot) {
		this.slot = slot;
		this.type = is.getType().toString();
		this.amount = is.getAmount();
		this.displayname = is.getItemMeta().getDisplayName();
		this.lore = is.getItemMeta().getLore();

		Map<Enchantment, Integer> map = is.getItemMeta().getEnchants();
		Iterator<Map.Entry<Enchantment, Integer>> entries = map.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<Enchantment, Integer> entry = entries.next();
			// This builds entries like a+3#b+1# from the second comma-separated part of each
			// enchantment's toString. enchants stays null when the item has no enchantments.
			this.enchants = (this.enchants == null ? "" : this.enchants) + entry.getKey().toString().split(",")[1].replace("]", "").toString() + "+" + entry.getValue() + "#";
		}

		this.unbreakable = is.getItemMeta().isUnbreakable();
		// Both casts assume the meta is Damageable and Repairable. Otherwise a ClassCastException
		// is thrown, which the save loops do not catch.
		this.durabilitylost = (short) ((Damageable) is.getItemMeta()).getDamage();
		this.durability = is.getType().getMaxDurability();
		this.repaircost = (short) ((Repairable) is.getItemMeta()).getRepairCost();
	}
}
