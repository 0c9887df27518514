package de.raltenor.main;

import de.raltenor.db.DBConnection;
import de.raltenor.db.DBFunctions;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {
	
	public static String PREFIX_INFO = "[RalteNor.INFORMATION] ";
	public static String PREFIX_ERROR = "[RalteNor.ERROR] ";
	public static String PREFIX_DEBUG = "[RalteNor.DEBUG] ";
	
	public static String PREFIX = "[RalteNor] ";
	
	
	DBConnection db;

	public void onEnable() {	
		saveResource("mc_invwebviewer.zip", true);
		
		// The connection is made before the timer starts and before players are set up, because
		// both use the database.
		initDatabase();		
		savetimer();        
        
        Bukkit.getServer().getPluginManager().registerEvents(this, this);
        
        // Players who are already online when the plugin is enabled get no join event, so they are
        // set up here.
        for(Player player : Bukkit.getServer().getOnlinePlayers()) {
        	DBFunctions.initPlayer(player);
        }
	}
	public void onDisable() {

	}
	
	public static void sendConsoleMessage(String s) {
		Bukkit.getServer().getConsoleSender().sendMessage(s);
	}
		
	@EventHandler
	private void onJoin(PlayerJoinEvent e) {
		DBFunctions.initPlayer(e.getPlayer());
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
	
    public void savetimer() {
		// Delay and period are in ticks at 20 per second, so timer.saving: 60 gives 1200. The task
		// runs on the main server thread, together with each save's HTTP lookup and queries.
		Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {				
			@Override
			public void run() {
				if(Bukkit.getOnlinePlayers().size() != 0) {
					if(getConfig().getBoolean("timer.debug-message")) sendConsoleMessage(PREFIX_DEBUG + ChatColor.YELLOW + "Saving inventorys...");
					
					for(Player p : Bukkit.getOnlinePlayers()) {
						if (DBFunctions.saveInventory(p)) {
							// This is logged only when saveInventory actually wrote, whatever the
							// debug-message setting is.
							sendConsoleMessage(PREFIX_DEBUG + ChatColor.YELLOW + "...inventory saved for " + p.getName());
						}						
					}
				}
			}
		}, 20*(getConfig().getInt("timer.saving")) ,  20*(getConfig().getInt("timer.saving")));		
	}
}
