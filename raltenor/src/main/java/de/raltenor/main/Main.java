/*
 * Keeps player stats, inventories and ender chests in a database for a web viewer. On enable it
 * extracts two bundled zip resources, connects using config values and, only if the plugin is
 * still enabled, starts a repeating save task, listens for joins and initializes players already
 * online. Each save pass writes stats and calls checkForSave, which compares a snapshot of
 * inventory slots with the last one in the static PLAYER_INV map and writes inventory and ender
 * chest when they differ. getUUID supplies the dashless UUID these writes use. The static db field
 * is set in setupDatabase and must be set before the timer or checkForSave runs.
 */
package de.raltenor.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.raltenor.db.DBConnection;
import de.raltenor.db.DBFunctions;
import de.raltenor.db.DBInventory;
import de.raltenor.db.DBStats;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener{

	
	
	//Strings		
	public static String PREFIX_INFO = "[RalteNor.INFORMATION] ";
	public static String PREFIX_ERROR = "[RalteNor.ERROR] ";
	public static String PREFIX_DEBUG = "[RalteNor.DEBUG] ";
	
	public static String PREFIX = "[RalteNor] ";
	
	//Instances
	static DBConnection db;
	
	//lists and maps
	protected static HashMap<Player, ArrayList<ItemStack>> PLAYER_INV = new HashMap<Player,ArrayList<ItemStack>>();
	
	public void onEnable()
	{
		// The true flag overwrites any existing copy in the data folder on every enable.
		this.saveResource("webserver_files.zip", true);
		saveResource("mc_invwebviewer.zip", true);
		
		setupDatabase();
		// setupDatabase disables the plugin when the connection fails, so this stops the timer and
		// listener from starting without a database.
		if (!isEnabled()) return;
		savetimer();
		
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
		
        // Players already online when the plugin enables get no join event, so they are
        // initialized here.
        for(Player player : Bukkit.getServer().getOnlinePlayers()) {
        	DBFunctions.initPlayer(player);
        }
	}
	
	public void onDisable()
	{
	}
	

	
	public static void sendConsoleMessage(String message){
		Bukkit.getServer().getConsoleSender().sendMessage( message);
	}
		
	@EventHandler
	private void onJoin(PlayerJoinEvent e) {
		DBFunctions.initPlayer(e.getPlayer());
	}
	
	/**
	 * Configurates the database
	 */
	private void setupDatabase()
	{
		saveDefaultConfig();
		sendConsoleMessage( PREFIX_INFO + ChatColor.GREEN + "Connecting to Database");	
		// Port is read as an int here.
		db = new DBConnection(getConfig().getString("database.host"), getConfig().getInt("database.port"), getConfig().getString("database.user"), getConfig().getString("database.password"));
		if (db.connect())
		{
			sendConsoleMessage(PREFIX_INFO + ChatColor.GREEN + "Connection successful!");
			
			
		
		}
		else
		{
			sendConsoleMessage(PREFIX_INFO + ChatColor.RED + "Connection failed! PLEASE CHECK YOUR MYSQL SETTINGS IN THE config.yml");
			// Disabling here is what makes isEnabled return false back in onEnable.
			Bukkit.getPluginManager().disablePlugin(this);
		}
	}
	
	/**
	 * Saves the default config and connects to the database
	 */
	private void initDatabase() {
		saveDefaultConfig();
		
		sendConsoleMessage(PREFIX_INFO + ChatColor.GREEN + "Connecting to Database");
		if(DBConnection.connect(getConfig().getString("database.host"), getConfig().getString("database.port"), getConfig().getString("database.user"), getConfig().getString("database.password"))) {
			sendConsoleMessage(PREFIX_INFO + ChatColor.GREEN + "Connection successful!");
		} else {
			sendConsoleMessage(PREFIX_INFO + ChatColor.RED + "Connection failed! PLEASE CHECK YOUR MYSQL SETTINGS IN THE config.yml");
		}
	}
	
	/**
	 * Saves stats and inventories periodically, interval in seconds from timer.saving
	 */
	public void savetimer()
	{
		// The interval is in seconds and converted to ticks at 20 per second, so timer.saving 30
		// gives a 600 tick delay and period; the task runs on the main server thread.
		Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
	           public void run() {
	        	   if(Bukkit.getOnlinePlayers().size() != 0){
	        		   
	        		   if(getConfig().getBoolean("timer.debug-message")==true){
	        			   sendConsoleMessage( PREFIX_DEBUG + ChatColor.YELLOW + "Saving inventorys...");
	        		   }
	        		   for (Player p : Bukkit.getOnlinePlayers()) {
	        			   // getUUID makes an HTTP request to the Mojang API for every player on
	        			   // every pass.
	        			   DBStats.saveStats(db, p, getUUID(p));
	        			   // checkForSave is evaluated first, so it runs whatever the debug flag
	        			   // is; the message only prints when a save happened and debugging is on.
	        			   if(checkForSave(p)==true && getConfig().getBoolean("timer.debug-message")==true){
	        				  
	        				   sendConsoleMessage(PREFIX_DEBUG + ChatColor.YELLOW + "...inventory saved for " + p.getName())  ;
	        			   }
						// This message prints whenever saveInventory returns true, whatever the
						// debug flag is.
						if (DBFunctions.saveInventory(p)) {
							sendConsoleMessage(PREFIX_DEBUG + ChatColor.YELLOW + "...inventory saved for " + p.getName());
						}
	        		   }
	        	   }
	           }

	       }, 20 * getConfig().getInt("timer.saving"), 20 * getConfig().getInt("timer.saving"));

	}
	
	
	
	//check for items changed and save them

	public static boolean checkForSave(Player player) {
			//tmp list with current items
			final ArrayList<ItemStack> tmp_items = new ArrayList<ItemStack>();
			
			//add items to tmp list
			for (int i = 0; i <= 40; i++) {
				// Indices 0 through 40 give 41 entries; a null returned for a slot is added as
				// null.
				ItemStack item;
				try {
					
					item = player.getInventory().getItem(i);
					tmp_items.add(item);
				} catch (NullPointerException ex) {
					// Substituting air on an exception keeps the list at 41 entries, so snapshots
					// line up index by index.
					item = new ItemStack(Material.AIR);
					tmp_items.add(item);
				}
			}
			//make new entry username -> UUID in the table for the webviewer if missing
			if(db.executeResults("SELECT `username` FROM `mc_raltenor`.`uuids` WHERE `username`='" + player.getName() + "';", true).size() <=0){
				db.execute("INSERT INTO `mc_raltenor`.`uuids`(`username`, `uuid`) VALUES ('" + player.getName() + "','"+getUUID(player)+"');", true);
			}
			// Snapshots are keyed by the Player object; a player not yet in the map is always
			// saved and true returned.
			if (PLAYER_INV.containsKey(player)) {
				//if inventory changed save it and the enderchest.
				if (!(PLAYER_INV.get(player).equals(tmp_items))) {
					// ArrayList.equals compares each ItemStack in order, so a changed amount also
					// counts as a change.
					PLAYER_INV.put(player, tmp_items);
						new DBInventory(player.getInventory()).saveInventory(db, player, "inventory");
						new DBInventory(player.getEnderChest()).saveInventory(db, player, "enderchest");
					
				
					return true;
				}
			} else {
				PLAYER_INV.put(player, tmp_items);
					new DBInventory(player.getInventory()).saveInventory(db, player, "inventory");
					new DBInventory(player.getEnderChest()).saveInventory(db, player, "enderchest");
				
				return true;
			}
			// Reached only when the stored snapshot equals the current one.
			return false;
	}
	
	
	//Request Player UUID
	
	public static String getUUID(Player player) {
		String sURL = "https://api.mojang.com/users/profiles/minecraft/" + player.getName();
		URLConnection request = null;
		JsonParser jp = new JsonParser(); //from gson
		JsonElement root = null;
		try {
			URL url = new URL(sURL);
			
			request = url.openConnection();
			
			request.connect();

			root = jp.parse(new InputStreamReader((InputStream) request.getContent())); 
			JsonObject rootobj = root.getAsJsonObject();
			String id = rootobj.get("id").getAsString();
			// Only a 32 character hex id is accepted; otherwise the server UUID is used without
			// dashes, e.g. 123e4567-e89b-12d3-a456-426614174000 becomes
			// 123e4567e89b12d3a456426614174000.
			if (id.matches("[0-9a-fA-F]{32}")) {
				return id;
			}
			return player.getUniqueId().toString().replace("-", "");
		}catch (Exception e) {
			sendConsoleMessage(PREFIX_ERROR + "Coulnd't connect to api.mojang.com. Using Player.getUniqueId(). This may show a wrong Skin in the Webinterface.");
			return player.getUniqueId().toString().replace("-", "");
			
		}
	}
	

}
