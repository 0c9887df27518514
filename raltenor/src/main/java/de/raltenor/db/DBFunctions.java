package de.raltenor.db;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import de.raltenor.main.Main;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;

/**
 * Static database helpers on the shared connection. Every table they touch lives in the
 * mc_raltenor schema, and each player gets a table named after their uuid.
 */
public class DBFunctions extends DBConnection {

	// Latest saved insert query per player, used to skip unchanged inventories
	protected static HashMap<Player, String> PLAYER_INV = new HashMap<>();

	public DBFunctions() throws SQLException {
		super();
	}

	/**
	 * Creates the database and the uuid table if they don't exist yet
	 * @throws SQLException
	 */
	public static void initialize() throws SQLException {
		ResultSet result = DB_CON.createStatement().executeQuery("SELECT VERSION();");

		if(result.next()) {
			Main.sendConsoleMessage(Main.PREFIX_INFO + ChatColor.GREEN + "DATABASE VERSION \t" + executeResults("SELECT VERSION();", true).get(0));
		}

		boolean dbexists = false;

		result = DB_DBM.getCatalogs();
		while (result.next()) {
			if (result.getString(1).equals("mc_raltenor")) dbexists = true;
		}

		if (!dbexists) {
			DB_STATEMENT.execute("CREATE DATABASE " + "mc_raltenor" + ";");
			Main.sendConsoleMessage(Main.PREFIX_INFO + ChatColor.YELLOW + "DATABASE \t\t" + "mc_raltenor" + " created");
		}

		result = DB_DBM.getTables("mc_raltenor", null, "mc_wv_uuid", null);
		if (!result.next()) {
			DB_STATEMENT.execute("CREATE TABLE `" + "mc_raltenor" + "`.`" + "mc_wv_uuid" + "` ( "
					+ "`username` VARCHAR(16) NOT NULL , "
					+ "`uuid` VARCHAR(32) NOT NULL "
					+ ") ENGINE = InnoDB;");
			Main.sendConsoleMessage(Main.PREFIX_INFO + ChatColor.YELLOW + "TABLE \t\t" + "mc_raltenor" + ".mc_wv_uuid created");
		}
	}

	/**
	 * Saves the current inventory and ender chest of the player
	 * @param player Player of the inventory
	 * @return true if the inventory changed and was written to the database
	 */
	public static boolean saveInventory(Player player) {
		String uuid = Main.getUUID(player);
		String query = "INSERT INTO `mc_raltenor`.`" + uuid + "`"
				+ "(`slot`,`type`,`amount`,`displayname`,`lore`,`enchants`,`durabilitylost`,`durability`) "
				+ "VALUES";
		//Saving Inventory
		for(int i = 0; i < 41; i++) {
			try {
				DBItem item = new DBItem(player.getInventory().getItem(i), (short) i);
				// A null display name or lore goes through escape as the text null, not as an SQL
				// NULL.
				query += " (" + i + ",'" + item.type + "'," + item.amount + ",'" + escape(item.displayname) + "','" + escape(item.lore) + "','" + escape(item.enchants) + "'," + item.durabilitylost + "," + item.durability + "),";
			} catch (NullPointerException ex) {
				query += " (" + i + ",'AIR',0,'','','',0,0),";
			}
		}

		//Saving Enderchest
		for(int i = 100; i < 127; i++) {
			try {
				DBItem item = new DBItem(player.getEnderChest().getItem(i - 100), (short) (i - 100));
				query += " (" + i + ",'" + item.type + "'," + item.amount + ",'" + escape(item.displayname) + "','" + escape(item.lore) + "','" + escape(item.enchants) + "'," + item.durabilitylost + "," + item.durability + "),";
			} catch (NullPointerException ex) {
				query += " (" + i + ",'AIR',0,'','','',0,0),";
			}
		}

		// Drops the comma after the last value tuple.
		query = query.substring(0, query.length() - 1);
		query += ";";

		// The whole generated insert text is compared with the last one written. Only a difference
		// triggers the delete and reinsert, so an unchanged inventory causes no database writes.
		if (PLAYER_INV.containsKey(player)) {
			if (!PLAYER_INV.get(player).equals(query)) {
				PLAYER_INV.remove(player);
				PLAYER_INV.put(player, query);
				// The table is emptied first because slot is its primary key, and reinserting the
				// same slots would collide.
				DBFunctions.execute("DELETE FROM `mc_raltenor`.`" + uuid + "` WHERE 1;", true);
				DBFunctions.execute(query, true);

				return true;
			}
		} else {
			// With no cached entry, such as after joining or a restart, the first save always
			// writes, even if the table already holds the same rows.
			PLAYER_INV.put(player, query);
			DBFunctions.execute("DELETE FROM `mc_raltenor`.`" + uuid + "` WHERE 1;", true);
			DBFunctions.execute(query, true);

			return true;
		}

		return false;
	}

	// Escapes a value for use inside a quoted SQL string literal
	private static String escape(Object value) {
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again. Example: it's becomes it\'s.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
	}

	public static void initPlayer(Player player) {
		String uuid = Main.getUUID(player);
		String name = player.getName();

		// A row is added only when none carries this uuid, so after a name change the old username
		// stays.
		if (executeResults("SELECT * FROM mc_raltenor.mc_wv_uuid WHERE `uuid`='" + uuid + "';", true).size() == 0) {
			System.out.println("SELECT * FROM mc_raltenor.mc_wv_uuid WHERE `uuid`='" + name + "';");
			System.out.println(executeResults("SELECT * FROM mc_raltenor.mc_wv_uuid WHERE `uuid`='" + name + "';", true).size());
			execute("INSERT INTO mc_raltenor.mc_wv_uuid (`username`, `uuid`) VALUES ('" + name + "','" + uuid + "');", true);
			Main.sendConsoleMessage(Main.PREFIX_INFO + ChatColor.YELLOW + "UUID \t\t" + "mc_raltenor.mc_wv_uuid added " + name + "." + uuid);
		}

		if (!tableExists(uuid, "mc_raltenor")) {
			execute("CREATE TABLE `mc_raltenor`.`" + uuid + "` ( "
					+ "`slot` SMALLINT UNSIGNED NOT NULL , "
					+ "`type` VARCHAR(255) NOT NULL , "
					+ "`amount` TINYINT(2) UNSIGNED NOT NULL , "
					+ "`displayname` VARCHAR(30) NOT NULL , "
					+ "`lore` VARCHAR(255) NOT NULL , "
					+ "`enchants` VARCHAR(255) NOT NULL , "
					+ "`durabilitylost` SMALLINT UNSIGNED NOT NULL , "
					+ "`durability` SMALLINT UNSIGNED NOT NULL , "
					+ "PRIMARY KEY (`slot`)"
					+ ") ENGINE = InnoDB;", true);
			Main.sendConsoleMessage(Main.PREFIX_INFO + ChatColor.YELLOW	+ "TABLE \t\t" + "mc_raltenor" + "." + uuid + " created");
		}

		// Saving here also fills PLAYER_INV, so later timer runs skip an unchanged inventory.
		saveInventory(player);
	}

	/**
	 * Send the player name to an url and get the uuid from api.mojang.com
	 * @param player
	 * @return uuid without "-"
	 */
	private static String getUUID(Player player) {
		String sURL = "https://api.mojang.com/users/profiles/minecraft/" + player.getName();
		URL url;
		URLConnection request = null;

		try {
			url = new URL(sURL);
			request = url.openConnection();
			request.connect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return player.getUniqueId().toString().replace("-", "");
		} catch (IOException e) {
			e.printStackTrace();
			return player.getUniqueId().toString().replace("-", "");
		}

		JsonParser jp = new JsonParser();
		JsonElement root = null;
		try {
			root = jp.parse(new InputStreamReader((InputStream) request.getContent()));
		} catch (JsonIOException | JsonSyntaxException | IOException e) {
			e.printStackTrace();
		}
		// No answer, or no profile for the name: the player's own uuid, as in Main.getUUID.
		if (root == null || !root.isJsonObject()) return player.getUniqueId().toString().replace("-", "");

		JsonObject rootobj = root.getAsJsonObject();
		return rootobj.get("id").getAsString();
	}
}
