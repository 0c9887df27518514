package de.raltenor.db;

import de.raltenor.main.Main;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/**
 * Stores a Bukkit inventory as one Base64 text cell per player uuid in the table named by the
 * caller.
 */
public class DBInventory
{
	//Variables
	private Inventory inventory;
	
	//Constructor
	public DBInventory(Inventory inventory)
	{
		this.inventory = inventory;
	}
	
	//Methods
	private String encode()
	{
		// DBitem encode
		String inv = "";
		// Every slot is written, with empty ones as air, so the n-th "<i#>" entry is slot n.
		for(int i = 0; i<inventory.getSize();i++)
		{
			if(inventory.getItem(i)!=null)
			{
				DBItem tmp_dbi = new DBItem(inventory.getItem(i),(short)i);
				inv = inv+tmp_dbi.getString()+"<i#>";
			}
			else
			{
				DBItem tmp_dbi = new DBItem((short)i);
				inv = inv+tmp_dbi.getString()+"<i#>";
			}
		}
		try
		{
			// Drops the trailing "<i#>" (4 chars). A zero-size inventory gives "", and
			// substring(0, -4) then throws.
			inv = inv.substring(0, inv.length()-4);
			return Base64.getEncoder().encodeToString(inv.getBytes("utf-8"));
		}
		catch (UnsupportedEncodingException e1)
		{		
			return null;
		}
	}
	
	public boolean saveInventory(DBConnection dbcon, Player player, String inventory_name)
	{
		try
		{
			// Updates an existing row for the uuid, otherwise inserts one. A null from
			// executeResults throws here and ends up returning false.
			// A failed UPDATE or INSERT returns false too.
			if(dbcon.executeResults("SELECT `uuid` FROM mc_raltenor."+inventory_name+" WHERE `uuid`='"+Main.getUUID(player)+"';", true).size() != 0)
			{
				if(!dbcon.execute("UPDATE `mc_raltenor`.`"+inventory_name+"` SET `content`='"+this.encode()+"' WHERE `uuid`='"+Main.getUUID(player)+"';", true)) return false;
			}
			else
			{
				if(!dbcon.execute("INSERT INTO `mc_raltenor`.`"+inventory_name+"` (`uuid`, `content`) VALUES ('"+Main.getUUID(player)+"','"+this.encode()+"');", true)) return false;
			}
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
}
