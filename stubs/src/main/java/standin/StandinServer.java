// Stand-in for a Minecraft server: it loads one Bukkit plug-in, keeps players, runs 20 ticks a second and reads
// console commands. There is no world and no network.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Statistic;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Acts as the server, plugin manager, scheduler and console sender at once. main loads the jar
 * named by its first argument and enables the plug-in, then every 50 ms runs the queued console
 * lines and one tick. Tasks and event handlers are kept with their plug-in and dropped when it is
 * disabled. A stop line, or the end of input, disables the plug-in and ends main.
 */
public class StandinServer implements Server, PluginManager, BukkitScheduler, ConsoleCommandSender {
	static final String HELP = "Commands: join <name> | item <player> inventory|enderchest <slot> <MATERIAL> <amount>"
			+ " [damage=N] [enchant=NAME:LEVEL] [lore=line|line] [name=display name, last] | stat <player> <STATISTIC>"
			+ " [MATERIAL] <value> | stop";

	private final File pluginsFolder;
	private final PrintStream out;
	private final List<StandinPlayer> players = new ArrayList<>();
	private final List<Object[]> handlers = new ArrayList<>();
	private final List<Task> tasks = new ArrayList<>();
	private JavaPlugin plugin;
	private long tick;

	private static class Task {
		Plugin plugin;
		Runnable runnable;
		long next;
		long period;
	}

	public StandinServer(File pluginsFolder, PrintStream out) {
		this.pluginsFolder = pluginsFolder;
		this.out = out;
		AccountService.install();
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception {
		StandinServer server = new StandinServer(new File("plugins"), System.out);
		server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, StandinServer.class.getClassLoader()));
		server.enable();
		server.out.println(HELP);
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null;) lines.add(line);
			} catch (Exception e) {
				e.printStackTrace();
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		while (true) {
			long start = System.currentTimeMillis();
			for (String line; (line = lines.poll()) != null;) {
				if (!server.command(line)) {
					server.disablePlugin(server.plugin);
					return;
				}
			}
			server.tick(1);
			Thread.sleep(Math.max(0, start + 50 - System.currentTimeMillis()));
		}
	}

	/** Creates the plug-in that plugin.yml in the loader names, with its data folder plugins/<name>/. */
	public JavaPlugin load(ClassLoader loader) throws Exception {
		Map<String, Object> description;
		try (var in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		String name = (String) description.get("name");
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(name, new File(pluginsFolder, name), loader);
		return plugin;
	}

	/** Enables the plug-in; what onEnable throws is printed, and the plug-in is disabled. */
	public void enable() {
		out.println("[Server] Enabling " + plugin.getName());
		try {
			plugin.setEnabled(true);
		} catch (Throwable e) {
			out.println("[Server] Error occurred while enabling " + plugin.getName());
			e.printStackTrace(out);
			disablePlugin(plugin);
		}
	}

	/** Runs the given number of ticks at once, with every task that falls due. */
	public void tick(int count) {
		for (int i = 0; i < count; i++) {
			tick++;
			for (Task task : new ArrayList<>(tasks)) {
				if (task.next > tick || !tasks.contains(task)) continue;
				task.next += task.period;
				try {
					task.runnable.run();
				} catch (Throwable e) {
					out.println("[Server] Task of " + task.plugin.getName() + " generated an exception");
					e.printStackTrace(out);
				}
			}
		}
	}

	/** The player comes online and every registered PlayerJoinEvent handler is called. */
	public void join(StandinPlayer player) {
		players.add(player);
		out.println("[Server] " + player.getName() + " joined the game");
		PlayerJoinEvent event = new PlayerJoinEvent(player);
		for (Object[] handler : new ArrayList<>(handlers)) {
			Method method = (Method) handler[1];
			if (!method.getParameterTypes()[0].isInstance(event)) continue;
			try {
				method.invoke(handler[0], event);
			} catch (ReflectiveOperationException e) {
				out.println("[Server] Could not pass event PlayerJoinEvent to " + ((Plugin) handler[2]).getName());
				(e instanceof InvocationTargetException ? e.getCause() : e).printStackTrace(out);
			}
		}
	}

	/** Runs one console line; false for stop. */
	public boolean command(String line) {
		String[] words = line.trim().split(" +");
		try {
			switch (words[0]) {
			case "join":
				join(new StandinPlayer(words[1]));
				break;
			case "item":
				player(words[1]).inventory(words[2]).setItem(Integer.parseInt(words[3]), item(words, line));
				break;
			case "stat":
				player(words[1]).setStatistic(Statistic.valueOf(words[2]), words.length > 4 ? Material.valueOf(words[3]) : null,
						Integer.parseInt(words[words.length - 1]));
				break;
			case "stop":
				return false;
			default:
				out.println(HELP);
			}
		} catch (Exception e) {
			out.println("Error: " + e + "\n" + HELP);
		}
		return true;
	}

	private StandinPlayer player(String name) {
		return players.stream().filter(p -> p.getName().equals(name)).findFirst()
				.orElseThrow(() -> new IllegalArgumentException(name + " is not online"));
	}

	private static ItemStack item(String[] words, String line) throws ReflectiveOperationException {
		ItemStack item = new ItemStack(Material.valueOf(words[4]), Integer.parseInt(words[5]));
		ItemMeta meta = item.getItemMeta();
		for (int i = 6; meta != null && i < words.length; i++) {
			String[] option = words[i].split("=", 2);
			if (option[0].equals("damage")) ((Damageable) meta).setDamage(Integer.parseInt(option[1]));
			if (option[0].equals("lore")) meta.setLore(Arrays.asList(option[1].split("\\|")));
			if (option[0].equals("enchant")) {
				String[] enchant = option[1].split(":");
				meta.addEnchant((Enchantment) Enchantment.class.getField(enchant[0]).get(null), Integer.parseInt(enchant[1]), true);
			}
			if (option[0].equals("name")) {
				meta.setDisplayName(line.substring(line.indexOf(" name=") + 6));
				break;
			}
		}
		if (meta != null) item.setItemMeta(meta);
		return item;
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		// Gives the live player list itself, which callers can change, unlike Bukkit's server,
		// whose collection of online players cannot be modified.
		return players;
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public BukkitScheduler getScheduler() {
		return this;
	}

	@Override
	public ConsoleCommandSender getConsoleSender() {
		return this;
	}

	@Override
	public void sendMessage(String message) {
		out.println(ChatColor.stripColor(message));
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
		// Only methods declared in the listener's own class are found, and handlers run in the
		// order they were registered, without the priority Bukkit reads from EventHandler.
		for (Method method : listener.getClass().getDeclaredMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				method.setAccessible(true);
				handlers.add(new Object[] {listener, method, plugin});
			}
		}
	}

	@Override
	public void disablePlugin(Plugin plugin) {
		if (!plugin.isEnabled()) return;
		out.println("[Server] Disabling " + plugin.getName());
		tasks.removeIf(task -> task.plugin == plugin);
		handlers.removeIf(handler -> handler[2] == plugin);
		((JavaPlugin) plugin).setEnabled(false);
	}

	@Override
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable runnable, long delay, long period) {
		if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
		Task task = new Task();
		task.plugin = plugin;
		task.runnable = runnable;
		task.next = tick + Math.max(1, delay);
		task.period = Math.max(1, period);
		tasks.add(task);
		// Returns how many tasks are held, which can repeat after a plug-in's tasks are removed,
		// unlike the distinct task ids Bukkit returns.
		return tasks.size();
	}
}
