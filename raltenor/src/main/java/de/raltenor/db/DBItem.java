/*
 * Converts between a Bukkit ItemStack and a flat text record for one inventory slot, and back. The
 * ItemStack constructor captures the slot, type, amount, display name, lore, enchantments and
 * damage. getString joins these with "<v#>", with lore and enchantments inside brackets and
 * separated by "<l#>". The String constructor splits that layout apart again, and getItem builds a
 * new ItemStack from the parsed fields.
 */
package de.raltenor.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.Repairable;

public class DBItem
{
	/**
	 * The slot is the inventory index the record came from, as passed in by the caller.
	 */
	public short slot;
	public String type;
	public short amount;
	public String displayname;
	public ArrayList<String> lore = new ArrayList<String>();
	public String enchants;
	public boolean unbreakable;
	public short durabilitylost;
	public short durability;
	public short repaircost;
	public String basecolor = null;
	public ArrayList<String> colorandpattern = null;
	public String blockmaterial = null;
	public String title = null;
	public String author = null;
	public ArrayList<String> pages = null;
	public String generationcode = null;
	public String skullowner = null;
	public Color leather_color = null;
	public String potiontype = null;
	public ArrayList<HashMap<String, Byte>> book_enchants = new ArrayList<HashMap<String, Byte>>();
	
	
	//Constructors
	DBItem(short slot)
	{
		//Set values to air
		this.slot = slot;
		// An empty slot at index 5 serializes as "5<v#><v#>0<v#>air<v#>[]<v#>[]<v#>0<v#>0". The
		// null lore and null enchants both become "[]".
		type = "air";
		amount = 0;
		displayname = "";
		lore = null;
		enchants = null;
		unbreakable = false;
		durabilitylost = 0;
		durability = 0;
		repaircost = 0;
	}
	
	public DBItem(ItemStack is, short slot)
	{
		this.slot = slot;
		type = is.getType().toString();
		amount = (short)is.getAmount();
		displayname = is.getItemMeta().getDisplayName();
		lore = (ArrayList<String>) is.getItemMeta().getLore();
		
		Map<Enchantment, Integer> m = is.getItemMeta().getEnchants();
		for (Iterator<Map.Entry<Enchantment, Integer>> entries = m.entrySet().iterator(); entries.hasNext();)
		{
			Map.Entry<Enchantment, Integer> entry = entries.next();
			// Each enchantment is reduced to the text between the first comma and "]" of its
			// toString, trimmed, followed by "+level#". A key printing as "X[a, B]" at level 3
			// appends "B+3#". The map's iteration order sets the order of the entries.
			this.enchants = (this.enchants == null ? "" : this.enchants) + entry.getKey().toString().split(",")[1].replace("]", "").trim() + "+" + entry.getValue() + "#";
		}
		unbreakable = is.getItemMeta().isUnbreakable();
		durabilitylost = (short) ((Damageable) is.getItemMeta()).getDamage();
		// This holds the material's maximum durability; the damage taken is stored in
		// durabilitylost.
		durability = is.getType().getMaxDurability();
		repaircost = (short) ((Repairable) is.getItemMeta()).getRepairCost();
	}
	
	/**
	 * Expects exactly the eight-field layout that getString produces. Fewer fields throw
	 * ArrayIndexOutOfBoundsException, and a non-numeric number field throws NumberFormatException.
	 * Display names and lore lines must not contain "<v#>" or "<l#>", or the fields shift.
	 */
	DBItem(String item)
	{
		String [] item_vars = item.split("<v#>"); 
		
		//Every Item
		slot = Short.valueOf(item_vars[0]);
		displayname = item_vars[1];
		amount = Short.valueOf(item_vars[2]);
		type = item_vars[3];
		// Empty brackets "[]" hold no entry.
		if(item_vars[4].length() > 2)
		{
			// The brackets are stripped and the rest is split on "<l#>", so "[a<l#>b]" adds "a"
			// and "b". Lore starts as the field's empty list, so an item without lore parses to an
			// empty list rather than null.
			for(String lore : (item_vars[4].substring(1, item_vars[4].length()-1)).split("<l#>"))
			{
				this.lore.add(lore);
			}
		}

		if(item_vars[5].length() > 2)
		{
			for(String enchant : (item_vars[5].substring(1, item_vars[5].length()-1)).split("<l#>"))
			{
				// "#" is appended again so enchants ends up with the same "NAME+level#" shape the
				// ItemStack constructor builds.
				this.enchants = (this.enchants == null ? "" : this.enchants) + enchant + "#";
			}
		}
		durabilitylost = Short.valueOf(item_vars[6]);
		durability = Short.valueOf(item_vars[7]);
	}

	//Methods
	String getString()
	{
		String result = String.valueOf(slot)+"<v#>";
		result = result+displayname+"<v#>";
		result = result+amount+"<v#>";
		result = result+type+"<v#>";
		result = result+"[";
		// A lore of ["a","b"] writes "[a<l#>b]<v#>", because the last entry closes the bracket
		// instead of adding "<l#>".
		if(lore!=null && !lore.isEmpty())
		{
			for (int i = 0; i<lore.size();i++)
			{
				if(i+1 == lore.size())
				{
					result = result+lore.get(i)+"]<v#>";
				}
				else
				{
					result = result+lore.get(i)+"<l#>";
				}
			}
		}
		else
		{
			result=result+"]<v#>";
		}
		result = result+"[";
		if(enchants!=null)
		{ 
			for (String ent : enchants.split("#"))
			{
				result = result+ent.replace(" ", "")+"<l#>";
			}
			// The last four characters removed here are the trailing "<l#>". "B+3#C+1#" becomes
			// "[B+3<l#>C+1]<v#>", since split drops the empty text after the final "#".
			result = result.substring(0, result.length()-4);
			result = result+"]<v#>";
		}
		else
		{
			result = result+"]<v#>";
		}
		result=result+durabilitylost+"<v#>";
		result=result+durability;
		return result;
	}
	
	ItemStack getItem ()
	{
		// Only type, amount, display name, lore and damage are restored here.
		// An empty slot is stored as lower-case air, and air has no item meta.
		ItemStack is = new ItemStack(Material.getMaterial(type.toUpperCase(Locale.ROOT)));
		is.setAmount(amount);
		ItemMeta im = is.getItemMeta();
		if(im == null) return is;
		im.setDisplayName(displayname);
		im.setLore(lore);
		((Damageable) im).setDamage(durabilitylost);
		is.setItemMeta(im);
		return is;
	}
	
}
