/*
 * Each test drops mc_raltenor, writes a config.yml for the chosen password with a one-second save
 * timer, and loads and enables the plugin through StandinServer. It then drives joins and ticks
 * and checks the captured console log and the tables over the test's own JDBC connection.
 * freshSchema opens that connection and close shuts it, so start always runs after the drop. A
 * test may call start twice on the same folder and database to check what a restart keeps.
 */
package de.raltenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Statistic;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandinPlayer;
import standin.StandinServer;

/** Runs the plug-in in the stand-in server against the MariaDB that mariadb.sh sets up, from a fresh mc_raltenor. */
class PluginTest {
	/**
	 * JUnit makes a new temporary folder for each test and uses it as the plugins folder, so the
	 * config.yml and saved zip files of one test never reach the next.
	 */
	@TempDir
	File plugins;
	Connection db;
	ByteArrayOutputStream log;
	StandinServer server;
	JavaPlugin plugin;

	@BeforeEach
	void freshSchema() throws Exception {
		// These credentials match what start("raltenor") writes, so start("wrong") fails only on
		// the password.
		db = DriverManager.getConnection("jdbc:mysql://localhost:3306", "raltenor", "raltenor");
		// Every test begins with no schema, which the table-creation and no-database checks rely
		// on.
		db.createStatement().execute("DROP DATABASE IF EXISTS mc_raltenor");
	}

	@AfterEach
	void close() throws Exception {
		db.close();
	}

	void start(String password) throws Exception {
		Files.createDirectories(plugins.toPath().resolve("RalteNor"));
		// timer.saving: 1 makes savetimer schedule with 20 * 1 = 20 ticks of delay and period,
		// which is why the tests advance 20 ticks per save round. debug-message: true turns on the
		// "Saving inventorys..." line and checkForSave's log line.
		Files.writeString(plugins.toPath().resolve("RalteNor/config.yml"), "database:\n  host: localhost\n  port: 3306\n"
				+ "  user: raltenor\n  password: " + password + "\ntimer:\n  saving: 1\n  debug-message: true\n");
		// A new buffer per start means that after a restart log() holds only the second server's
		// output, so the checks for "created" and "Exception" look at the restart alone.
		log = new ByteArrayOutputStream();
		server = new StandinServer(plugins, new PrintStream(log, true, StandardCharsets.UTF_8));
		plugin = server.load(getClass().getClassLoader());
		server.enable();
	}

	String log() {
		return log.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Reads the first column of each row as text; a query with no rows gives an empty list.
	 */
	List<String> column(String sql) throws Exception {
		List<String> values = new ArrayList<>();
		try (Statement statement = db.createStatement(); ResultSet result = statement.executeQuery(sql)) {
			while (result.next()) values.add(result.getString(1));
		}
		return values;
	}

	/**
	 * Same form as getUUID's fallback, the player's UUID without dashes, which also names that
	 * player's own table.
	 */
	static String uuid(String name) {
		return StandinPlayer.uuidOf(name).toString().replace("-", "");
	}

	/**
	 * The sword carries the fields that DBItem snapshots: a name, two lore lines, Sharpness 3 and
	 * damage 12, with the stub's maximum durability of 1561. Slot 40 is the last index
	 * checkForSave reads, and enderchest slot 2 appears as slot 102 in the player's table.
	 */
	static StandinPlayer playerWithItems(String name) {
		ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
		ItemMeta meta = sword.getItemMeta();
		meta.setDisplayName("Bob's Blade");
		meta.setLore(List.of("Sharp", "Old"));
		meta.addEnchant(Enchantment.SHARPNESS, 3, true);
		((Damageable) meta).setDamage(12);
		sword.setItemMeta(meta);
		StandinPlayer player = new StandinPlayer(name);
		player.inventory("inventory").setItem(0, sword);
		player.inventory("inventory").setItem(40, new ItemStack(Material.TORCH, 16));
		player.inventory("enderchest").setItem(2, new ItemStack(Material.APPLE, 5));
		return player;
	}

	// Enable

	@Test
	void enablingConnectsAndCreatesTheSchemaOnce() throws Exception {
		start("raltenor");
		assertTrue(log().contains("Connecting to Database"), log());
		assertTrue(log().contains("DATABASE VERSION"), log());
		assertTrue(log().contains("Connection successful!"), log());
		for (String file : List.of("config.yml", "webserver_files.zip", "mc_invwebviewer.zip")) {
			assertTrue(new File(plugins, "RalteNor/" + file).isFile(), file);
		}
		String tables = "SELECT table_name FROM information_schema.tables WHERE table_schema='mc_raltenor' ORDER BY 1";
		// There are five shared tables; after Alice joins, her own table makes the six that are
		// counted after the restart.
		assertEquals(List.of("enderchest", "inventory", "mc_wv_uuid", "player_stats", "uuids"), column(tables));

		server.join(playerWithItems("Alice"));
		server.disablePlugin(plugin);
		// The second start on the same database must neither create tables again nor fail.
		start("raltenor");
		assertTrue(plugin.isEnabled());
		assertFalse(log().contains("created") || log().contains("Exception"), log());
		assertEquals(6, column(tables).size());
	}

	@Test
	void aFailedConnectionDisablesThePluginAndNothingIsSaved() throws Exception {
		// The wrong password makes setupDatabase disable the plugin, so onEnable returns before
		// savetimer and the listener are registered. Sixty ticks, three save periods, then log no
		// save, and no database appears.
		start("wrong");
		assertTrue(log().contains("Connection failed! PLEASE CHECK YOUR MYSQL SETTINGS IN THE config.yml"), log());
		assertFalse(plugin.isEnabled());
		server.join(playerWithItems("Alice"));
		server.tick(60);
		assertFalse(log().contains("Saving inventorys..."), log());
		assertEquals(List.of(), column("SHOW DATABASES LIKE 'mc_raltenor'"));
	}

	// Joining players

	@Test
	void joiningPlayersGetAUuidRowAndTheirOwnTableOnce() throws Exception {
		start("raltenor");
		server.join(playerWithItems("Alice"));
		server.join(new StandinPlayer("Bob_2"));
		// Each join adds a username row in mc_wv_uuid and a table of 68 rows, 41 inventory plus 27
		// enderchest slots, which are all AIR for an empty player.
		assertEquals(List.of("Alice", "Bob_2"), column("SELECT username FROM mc_raltenor.mc_wv_uuid ORDER BY 1"));
		assertEquals(List.of("68"), column("SELECT COUNT(*) FROM mc_raltenor.`" + uuid("Bob_2") + "` WHERE type='AIR'"));
		String alice = "mc_raltenor.`" + uuid("Alice") + "`";
		assertEquals(List.of("68"), column("SELECT COUNT(*) FROM " + alice));
		// CONCAT_WS skips SQL NULLs, so the "null" words are stored text. SHARPNESS+3# matches
		// DBItem's enchant form: the part after the comma in "Enchantment[minecraft:sharpness,
		// SHARPNESS]", then "+3#". The lore column holds the list's toString form.
		assertEquals(List.of("0 DIAMOND_SWORD 1 Bob's Blade [Sharp, Old] SHARPNESS+3# 12 1561", "40 TORCH 16 null null null 0 0",
				"102 APPLE 5 null null null 0 0"), column("SELECT CONCAT_WS(' ', slot, type, amount, displayname, lore, enchants,"
						+ " durabilitylost, durability) FROM " + alice + " WHERE type<>'AIR' ORDER BY slot"));

		server.disablePlugin(plugin);
		start("raltenor");
		// Alice rejoins with nothing. Her username row is not duplicated, and all 68 existing rows
		// turn into AIR instead of new rows being added.
		server.join(new StandinPlayer("Alice"));
		assertEquals(List.of("1"), column("SELECT COUNT(*) FROM mc_raltenor.mc_wv_uuid WHERE username='Alice'"));
		assertEquals(List.of("68"), column("SELECT COUNT(*) FROM " + alice + " WHERE type='AIR'"));
		assertFalse(log().contains("Exception"), log());
	}

	@Test
	void aNameWithoutAccountGetsTheFallbackUuid() throws Exception {
		start("raltenor");
		// The lookup for this name is expected to fail, so getUUID logs the error and returns the
		// dashless server UUID. Slots below 100 are the 41 inventory slots 0 to 40.
		server.join(new StandinPlayer("Al"));
		assertTrue(log().contains("Coulnd't connect to api.mojang.com. Using Player.getUniqueId()."), log());
		assertEquals(List.of(uuid("Al")), column("SELECT uuid FROM mc_raltenor.mc_wv_uuid WHERE username='Al'"));
		assertEquals(List.of("41"), column("SELECT COUNT(*) FROM mc_raltenor.`" + uuid("Al") + "` WHERE slot<100"));
	}

	// Save timer

	@Test
	void theTimerSavesStatisticsAndBothInventoryStores() throws Exception {
		start("raltenor");
		StandinPlayer alice = playerWithItems("Alice");
		alice.setStatistic(Statistic.WALK_ONE_CM, null, 12345);
		alice.setStatistic(Statistic.FALL_ONE_CM, null, 250);
		alice.setStatistic(Statistic.JUMP, null, 7);
		alice.setStatistic(Statistic.PICKUP, Material.DIAMOND, 3);
		alice.setStatistic(Statistic.MINE_BLOCK, Material.STONE, 10);
		alice.setStatistic(Statistic.MINE_BLOCK, Material.IRON_ORE, 4);
		alice.setStatistic(Statistic.CRAFT_ITEM, Material.BREAD, 2);
		alice.setStatistic(Statistic.DEATHS, null, 2);
		server.join(alice);
		server.join(new StandinPlayer("Bob_2"));
		server.tick(20);

		// ORDER BY uuid=... DESC puts Alice's row first, because the comparison is 1 only for her
		// row. blocks_destroyed 14 is STONE 10 plus IRON_ORE 4, and Bob_2's row is all zeros.
		assertEquals(List.of("125 2 7 3 14 3 2 2", "0 0 0 0 0 0 0 0"), column("SELECT CONCAT_WS(' ', blocks_traveled, blocks_fallen, jump,"
				+ " diamond_found, blocks_destroyed, item_pickedup, item_crafted, player_deaths) FROM mc_raltenor.player_stats ORDER BY uuid='" + uuid("Alice") + "' DESC"));
		// These rows come from checkForSave's insert-if-missing during the save round.
		assertEquals(List.of("Alice", "Bob_2"), column("SELECT username FROM mc_raltenor.uuids ORDER BY 1"));
		String[] inventory = decoded("inventory", "Alice");
		assertEquals(41, inventory.length);
		// getString splits the stored "SHARPNESS+3#" on "#", so the bracket holds one entry. Empty
		// slot 1 has an empty name and lower-case air, while the apple's unset display name is
		// written as null by string concatenation.
		assertEquals("0<v#>Bob's Blade<v#>1<v#>DIAMOND_SWORD<v#>[Sharp<l#>Old]<v#>[SHARPNESS+3]<v#>12<v#>1561", inventory[0]);
		assertEquals("1<v#><v#>0<v#>air<v#>[]<v#>[]<v#>0<v#>0", inventory[1]);
		String[] enderchest = decoded("enderchest", "Alice");
		assertEquals(27, enderchest.length);
		assertEquals("2<v#>null<v#>5<v#>APPLE<v#>[]<v#>[]<v#>0<v#>0", enderchest[2]);
		assertTrue(log().contains("...inventory saved for Bob_2"), log());
	}

	/**
	 * content holds Base64 of the slot strings joined with "<i#>", one per slot: 41 for the
	 * inventory and 27 for the enderchest.
	 */
	String[] decoded(String table, String name) throws Exception {
		String content = column("SELECT content FROM mc_raltenor." + table + " WHERE uuid='" + uuid(name) + "'").get(0);
		return new String(Base64.getDecoder().decode(content), StandardCharsets.UTF_8).split("<i#>");
	}

	@Test
	void onlyAChangedInventoryIsSavedAgain() throws Exception {
		start("raltenor");
		StandinPlayer alice = playerWithItems("Alice");
		server.join(alice);
		server.tick(20);
		// Changing both stores shows whether the next round writes: a write would replace 'kept'
		// and restore the deleted slot 102 row.
		db.createStatement().execute("UPDATE mc_raltenor.inventory SET content='kept'");
		db.createStatement().execute("DELETE FROM mc_raltenor.`" + uuid("Alice") + "` WHERE slot=102");
		// Clearing the buffer makes the next checks see only the second round.
		log.reset();
		server.tick(20);
		assertTrue(log().contains("Saving inventorys..."), log());
		// The slots still equal the list in PLAYER_INV under ItemStack.equals, so checkForSave
		// returns false, and saveInventory is expected not to write either.
		assertFalse(log().contains("inventory saved"), log());
		assertEquals(List.of("kept"), column("SELECT content FROM mc_raltenor.inventory"));
		assertEquals(List.of("67"), column("SELECT COUNT(*) FROM mc_raltenor.`" + uuid("Alice") + "`"));

		alice.inventory("inventory").setItem(5, new ItemStack(Material.BREAD, 3));
		server.tick(20);
		// Two lines are expected because checkForSave's debug line and the saveInventory line
		// share this text. After the write, the player's table has its 68th row back.
		assertEquals(2, log().split("\\.\\.\\.inventory saved for Alice").length - 1, log());
		assertEquals("5<v#>null<v#>3<v#>BREAD<v#>[]<v#>[]<v#>0<v#>0", decoded("inventory", "Alice")[5]);
		assertEquals(List.of("68"), column("SELECT COUNT(*) FROM mc_raltenor.`" + uuid("Alice") + "`"));
	}
}
