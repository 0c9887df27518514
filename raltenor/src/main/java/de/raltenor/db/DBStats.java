/*
 * Reads a player's Bukkit statistics into static counters and writes them as one row per uuid into
 * `mc_raltenor`.`player_stats`. saveStats zeroes every counter, lets getStats fill them, then
 * builds the INSERT, deletes the uuid's old rows and inserts the new one. Because the counters are
 * static, calls to saveStats must run one at a time.
 */
package de.raltenor.db;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.Statistic;
import org.bukkit.entity.Player;

public abstract class DBStats
{
	/**
	 * Every counter is shared by all calls and reset at the start of each saveStats.
	 */
	private static int blocks_traveled = 0;
	private static int diamond_found = 0;
	private static int iron_found = 0;
	private static int gold_found = 0;
	private static int emerald_found = 0;
	private static int redstone_found = 0;
	private static int time_alive = 0;
	private static int time_played = 0;
	private static int jump = 0;
	private static int damage_done = 0;
	private static int damage_taken = 0;
	private static int blocks_fallen = 0;
	private static int damage_blocked_shield = 0;
	private static int player_kills = 0;
	private static int player_deaths = 0;
	private static int mob_kills = 0;
	private static int item_crafted = 0;
	private static int item_pickedup = 0;
	private static int item_enchanted = 0;
	private static int blocks_destroyed = 0;
	
	public DBStats(Player player)
	{

	}

	public static void saveStats(DBConnection db, Player player, String uuid)
	{
		// The reset is needed because getStats adds onto blocks_destroyed, item_pickedup,
		// item_crafted, blocks_traveled and damage_blocked_shield. Without it, a second save would
		// carry the previous totals on top of the new ones.
		blocks_traveled = 0;
		diamond_found = 0;
		iron_found = 0;
		gold_found = 0;
		emerald_found = 0;
		redstone_found = 0;
		time_alive = 0;
		time_played = 0;
		jump = 0;
		damage_done = 0;
		damage_taken = 0;
		blocks_fallen = 0;
		damage_blocked_shield = 0;
		player_kills = 0;
		player_deaths = 0;
		mob_kills = 0;
		item_crafted = 0;
		item_pickedup = 0;
		item_enchanted = 0;
		blocks_destroyed = 0;
		
		getStats(player);
		
		// The column list and the VALUES list follow the same order, and only uuid is quoted. The
		// counters are Java ints, while the columns are MEDIUMINT UNSIGNED, whose maximum is
		// 16,777,215.
		String query = "INSERT INTO `mc_raltenor`.`player_stats`("
					  +"`blocks_traveled`, `diamond_found`, `iron_found`, `gold_found`, `emerald_found`, `redstone_found`, `time_alive`, `time_played`, `uuid`, `jump`, `damage_done`, `damage_taken`, `blocks_fallen`, `damage_blocked_shield`, `player_kills`, `player_deaths`, `mob_kills`, `item_crafted`, `item_pickedup`, `item_enchanted`, `blocks_destroyed`) "
					  +"VALUES ("+ blocks_traveled + ","
							   + diamond_found + ","
							   + iron_found +","
							   + gold_found+ "," 
							   + emerald_found + "," 
							   + redstone_found + "," 
							   + time_alive + "," 
							   + time_played + "," 
							   + "'" + uuid + "'," 
							   + jump + "," 
							   + damage_done + "," 
							   + damage_taken + "," 
							   + blocks_fallen + "," 
							   + damage_blocked_shield + "," 
							   + player_kills + "," 
							   + player_deaths + "," 
							   + mob_kills + "," 
							   + item_crafted + "," 
							   + item_pickedup + "," 
							   + item_enchanted + ","
							   + blocks_destroyed
							   + ");";
		// Deleting first keeps at most one row per uuid when both statements succeed. A DELETE
		// that matches nothing still succeeds, and only errors from the INSERT are printed.
		db.execute("DELETE FROM `mc_raltenor`.`player_stats` WHERE `uuid`='"+uuid+"';", false);
		db.execute(query, true);
	}
	
	private static void getStats(Player player)
	{
		// Any exception other than IllegalArgumentException ends the material loop early. The sums
		// gathered so far are kept, and the rest of getStats still runs.
		try
		{
			// getStatistic throws for a material that doesn't suit the statistic, such as a
			// non-block for MINE_BLOCK. Each sum skips just that material.
			for (Material m : Arrays.asList(Material.values()))
			{
				try
				{
					// getStatistic with a material adds that material's count for the player. The
					// three sums run over every Material value in one pass.
					blocks_destroyed = blocks_destroyed + player.getPlayer().getStatistic(Statistic.MINE_BLOCK, m);
				}
				catch(IllegalArgumentException ex)
				{
				}
				try
				{
					item_pickedup = item_pickedup + player.getPlayer().getStatistic(Statistic.PICKUP, m);
				}
				catch(IllegalArgumentException ex)
				{
				}
				try
				{
					item_crafted = item_crafted + player.getPlayer().getStatistic(Statistic.CRAFT_ITEM, m);
				}
				catch(IllegalArgumentException ex)
				{
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		// Every statistic whose key contains "_cm" is summed as a distance. Any statistic whose
		// single-argument lookup throws is skipped by the empty catch.
		for (Statistic s : Arrays.asList(Statistic.values()))
		{
			try
			{
				if(s.getKey().toString().contains("_cm"))
				{
					blocks_traveled = blocks_traveled + player.getPlayer().getStatistic(s);
				}
			}
			catch(Exception ex)
			{
			}
		}
		// Integer division converts centimetres to whole blocks and truncates, so 25,050 cm
		// becomes 250.
		blocks_traveled = blocks_traveled/100;
		item_enchanted = player.getPlayer().getStatistic(Statistic.ITEM_ENCHANTED);
		diamond_found = player.getPlayer().getStatistic(Statistic.PICKUP, Material.DIAMOND);
		iron_found = player.getPlayer().getStatistic(Statistic.PICKUP, Material.IRON_ORE);
		gold_found = player.getPlayer().getStatistic(Statistic.PICKUP, Material.GOLD_ORE);
		emerald_found = player.getPlayer().getStatistic(Statistic.PICKUP, Material.EMERALD);
		redstone_found = player.getPlayer().getStatistic(Statistic.PICKUP, Material.REDSTONE);
		// The statistic counts ticks at 20 per second, so 72,000 becomes 3,600.
		time_alive = player.getPlayer().getStatistic(Statistic.TIME_SINCE_DEATH)/20; //in sec
		time_played = player.getPlayer().getStatistic(Statistic.PLAY_ONE_MINUTE)/20; //in sec
		jump = player.getPlayer().getStatistic(Statistic.JUMP);
		// The raw value is divided by 10 with truncation, so 157 becomes 15.
		damage_done = player.getPlayer().getStatistic(Statistic.DAMAGE_DEALT)/10; //half hearts
		damage_taken = player.getPlayer().getStatistic(Statistic.DAMAGE_TAKEN)/10; //half hearts
		// 350 cm of falling becomes 3 blocks after truncation.
		blocks_fallen = player.getPlayer().getStatistic(Statistic.FALL_ONE_CM)/100; //in blocks
		// The counter was reset to 0, so this equals the statistic itself.
		damage_blocked_shield = damage_blocked_shield + player.getPlayer().getStatistic(Statistic.DAMAGE_BLOCKED_BY_SHIELD);
		player_kills = player.getPlayer().getStatistic(Statistic.PLAYER_KILLS);
		player_deaths = player.getPlayer().getStatistic(Statistic.DEATHS);
		mob_kills = player.getPlayer().getStatistic(Statistic.MOB_KILLS);
	}
}
