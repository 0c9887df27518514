/*
 * Opens one MySQL connection through JDBC and keeps the connection, its metadata and a single
 * Statement in static fields. It then creates the `mc_raltenor` schema and its tables if they are
 * missing, and finally calls DBFunctions.initialize. All SQL in the package goes through the
 * static execute and executeResults, which share that one Statement. executeResults copies each
 * row into a map of column name to string, so its result stays usable after later queries.
 */
package de.raltenor.db;

import de.raltenor.main.Main;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import net.md_5.bungee.api.ChatColor;

/**
 * Wraps one JDBC connection to a MySQL server and one shared Statement that every query goes
 * through; both are static, so every instance and DBFunctions use the latest connection.
 * connect() must succeed before any other method is called.
 */
public class DBConnection
{
	//Variables
	protected static Connection DB_CON;
	/**
	 * Set by connect and read by tableExists and by initializeDatabase's catalog scan.
	 */
	protected static DatabaseMetaData DB_DBM;
	/**
	 * JDBC closes a Statement's open ResultSet when that Statement runs again, so a ResultSet
	 * taken from it is only valid until the next execute or executeResults call.
	 */
	protected static Statement DB_STATEMENT;
	
	private String host;
	private String user;
	private String password;
	private int port;
	
	//Constructor
	public DBConnection()
	{
	}
	
	public DBConnection(String host, int port, String user, String password)
	{
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
	}
	
	//Methods
	public static boolean connect(String host, String port, String user, String password)
	{
		// The port arrives as text, for example "3306", and is parsed to 3306. A non-numeric value
		// throws NumberFormatException out of this method, because connect catches only
		// SQLException.
		return new DBConnection(host, Integer.parseInt(port), user, password).connect();
	}
	
	public boolean connect()
	{
		try
		{			
			// The URL names no database, so every query must qualify its tables with the schema,
			// as `mc_raltenor` does throughout.
			DB_CON = DriverManager.getConnection("jdbc:mysql://"+host+":"+port, user, password);
			// The metadata and the Statement have to be set before initializeDatabase runs,
			// because it reads the catalogs through getDatabaseMetaData and creates tables through
			// execute.
			DB_DBM = DB_CON.getMetaData();
			DB_STATEMENT = DB_CON.createStatement();
			
			//Initializing Database
			initializeDatabase();
			// This runs only after the schema and tables have been created. A SQLException here
			// makes connect return false even though the connection is already open.
			DBFunctions.initialize();
			
			return true;
		}
		catch (SQLException ex1)
		{
			// Any SQLException, including one from initializeDatabase or initialize, returns false without
			// printing anything.
			return false;
		}
	}
	
	public boolean disconnect()
	{
		try
		{
			// Requires a prior successful connect(); otherwise DB_CON is null.
			DB_CON.close();
			// Closing the Connection also closes its Statement under JDBC. The static fields still
			// hold the closed objects, so execute and executeResults fail until connect runs
			// again.
			return true;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Returns one map per row, in the order the rows arrive. SQL NULL becomes a null map value. No
	 * matching rows gives an empty list, while a SQLException gives null, so callers must tell the
	 * two apart.
	 */
	public static ArrayList<HashMap<String, String>> executeResults(String sql, boolean error)
	{
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		try
		{
			ResultSet res = DB_STATEMENT.executeQuery(sql);
			ResultSetMetaData rsmd = res.getMetaData();
			while(res.next())
			{
				HashMap<String, String> tmp = new HashMap<String, String>();
				for (int i=1;i<=rsmd.getColumnCount();i++)
				{
					// JDBC column indexes start at 1, so the loop runs from 1 to the column count
					// inclusive. When two columns share a name, the later one overwrites the
					// earlier in the map.
					tmp.put(rsmd.getColumnName(i), res.getString(i));
				}
				result.add(tmp);
			}
			return result;
		}
		catch (SQLException e)
		{
			// The error flag only controls printing; the method returns null either way.
			if(error) e.printStackTrace();
			return null;
		}	
	}
	
	public static boolean execute(String sql, boolean error)
	{
		try
		{
			DB_STATEMENT.execute(sql);
			// True means only that no SQLException was thrown. An update that matches no rows
			// still returns true.
			return true;
		}
		catch (SQLException e)
		{
			if(error) e.printStackTrace();
			return false;
		}
	}
	
	public static boolean tableExists(String table, String database)
	{
		try
		{
			// The database is passed as the catalog and the table as a name pattern. Under JDBC,
			// "_" and "%" in the table name act as wildcards, so "player_stats" also matches any
			// single character in place of the underscore.
			ResultSet result = DB_DBM.getTables(database, null, table, null);
			if(!result.next())
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	public DatabaseMetaData getDatabaseMetaData()
	{
		return DB_DBM;
	}
	
	public Connection getConnection()
	{
		return DB_CON;
	}
	
	public Statement getStatement()
	{
		return DB_STATEMENT;
	}

	/**
	 * None of the CREATE TABLE statements use IF NOT EXISTS. On a later start each one fails,
	 * execute returns false without printing, and no "created" message appears. A console line
	 * therefore appears only for tables that are actually new.
	 */
	public void initializeDatabase() throws SQLException
	{
		boolean dbexists = false;
		String DB_Name = "mc_raltenor";
		ResultSet result = this.getDatabaseMetaData().getCatalogs();
		
		// Check whether database already exists and create if not
		while(result.next())
		{
			// The match against the catalog name is exact and case-sensitive.
			if(result.getString(1).equals(DB_Name))
			{
				dbexists = true;
				break;
			}
		}
		
		if(dbexists == false)
		{
			// The error flag is false, so a failed CREATE DATABASE prints nothing here.
			this.execute("CREATE DATABASE "+DB_Name+";", false);
			Main.sendConsoleMessage(Main.PREFIX_INFO + ChatColor.YELLOW + "DATABASE \t\t"+DB_Name+" created");
		}
		
		//Create uuids table
		if(this.execute("CREATE TABLE `"+DB_Name+"`.`uuids` ( `username` VARCHAR(32) NOT NULL , `uuid` VARCHAR(32) NOT NULL ) ENGINE = InnoDB;", false))
		{
			Main.sendConsoleMessage(Main.PREFIX_INFO + ChatColor.YELLOW + "TABLE \t\t"+DB_Name+".uuids created");
		}
		
		//Create inventory table
		if(this.execute("CREATE TABLE `"+DB_Name+"`.`inventory` ( `uuid` VARCHAR(32) NOT NULL , `content` TEXT NOT NULL ) ENGINE = InnoDB;", false))
		{
			Main.sendConsoleMessage(Main.PREFIX_INFO + ChatColor.YELLOW + "TABLE \t\t"+DB_Name+".inventory created");
		}
		
		//Create enderchest table
		if(this.execute("CREATE TABLE `"+DB_Name+"`.`enderchest` ( `uuid` VARCHAR(32) NOT NULL , `content` TEXT NOT NULL ) ENGINE = InnoDB;", false))
		{
			Main.sendConsoleMessage(Main.PREFIX_INFO + ChatColor.YELLOW + "TABLE \t\t"+DB_Name+".enderchest created");
		}
		
		//Create stats table
		if(this.execute("CREATE TABLE `"+DB_Name+"`.`player_stats` ( "
						+ "`blocks_traveled` MEDIUMINT UNSIGNED NULL DEFAULT NULL ,"
						+ "`blocks_destroyed` MEDIUMINT UNSIGNED NULL DEFAULT NULL , "
						+ "`diamond_found` MEDIUMINT UNSIGNED NULL DEFAULT NULL , "
						+ "`iron_found` MEDIUMINT UNSIGNED NULL DEFAULT NULL , "
						+ "`gold_found` MEDIUMINT UNSIGNED NULL DEFAULT NULL , "
						+ "`emerald_found` MEDIUMINT UNSIGNED NULL DEFAULT NULL , "
						+ "`redstone_found` MEDIUMINT UNSIGNED NULL DEFAULT NULL , "
						+ "`time_alive` MEDIUMINT UNSIGNED NULL DEFAULT NULL , "
						+ "`time_played` MEDIUMINT UNSIGNED NULL DEFAULT NULL , "
						+ "`uuid` VARCHAR(32) NULL DEFAULT NULL , "
						+ "`jump` MEDIUMINT UNSIGNED NULL DEFAULT NULL , "
						+ "`damage_done` MEDIUMINT UNSIGNED NULL DEFAULT NULL , "
						+ "`damage_taken` MEDIUMINT UNSIGNED NULL DEFAULT NULL , "
						+ "`blocks_fallen` MEDIUMINT UNSIGNED NULL DEFAULT NULL , "
						+ "`damage_blocked_shield` MEDIUMINT UNSIGNED NULL DEFAULT NULL , "
						+ "`player_kills` MEDIUMINT UNSIGNED NULL DEFAULT NULL , "
						+ "`player_deaths` MEDIUMINT UNSIGNED NULL DEFAULT NULL , "
						+ "`mob_kills` MEDIUMINT UNSIGNED NULL DEFAULT NULL , "
						+ "`item_crafted` MEDIUMINT UNSIGNED NULL DEFAULT NULL , "
						+ "`item_pickedup` MEDIUMINT UNSIGNED NULL DEFAULT NULL , "
						+ "`item_enchanted` MEDIUMINT UNSIGNED NULL DEFAULT NULL "
						+ ") ENGINE = InnoDB COMMENT = 'items_crafted';", false))
		{
			// player_stats has no key on uuid, so several rows per uuid are possible.
			// DBStats.saveStats deletes a uuid's rows before inserting a new one.
			Main.sendConsoleMessage(Main.PREFIX_INFO + ChatColor.YELLOW + "TABLE \t\t"+DB_Name+".player_stats created");
		}
	}
}
