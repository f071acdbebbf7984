// Stand-in for a Bukkit server: loads the plugin through plugin.yml and plays it from a console, one action a line.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

public class Server {
	private static final String USAGE = "usage: login NAME [op] | block X Y Z MATERIAL | wait TICKS | stop | NAME /LABEL ARGS"
			+ " | NAME move X Y Z [YAW PITCH] | NAME sign|break|click X Y Z [TEXT] | NAME shoot TARGET | NAME fly|open|quit|status";
	private final PrintStream out;
	public final World world = new World("world");
	public final Map<String, Player> players = new LinkedHashMap<String, Player>();
	public final JavaPlugin plugin;
	private final List<Object[]> handlers = new ArrayList<Object[]>();
	private final List<Task> tasks = new ArrayList<Task>();
	private final Scoreboard mainScoreboard = new Scoreboard();
	private long tick;
	private int lastId;

	public Server(File folder, PrintStream out) throws ReflectiveOperationException {
		this.out = out;
		PluginDescriptionFile description = new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
		plugin = (JavaPlugin) Class.forName(description.getString("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
		plugin.getLogger().info("Enabling " + description.getName() + " v" + description.getVersion());
		// Only onEnable is called, with no onLoad before it. If onEnable throws, the stack trace
		// is printed and the plugin stays in use, whereas Bukkit calls onLoad first and disables a
		// plugin whose onEnable throws.
		guard(() -> plugin.onEnable());
	}
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			if (!server.line(line)) return;
		}
		server.line("stop");
	}
	public void print(String text) { out.println(text.replaceAll("\u00A7.", "")); }
	private void guard(Runnable call) {
		try {
			call.run();
		} catch (RuntimeException e) {
			e.printStackTrace(out);
		}
	}

	public Collection<Player> getOnlinePlayers() { return new ArrayList<Player>(players.values()); }
	public Player getPlayer(String name) { return players.get(name); }
	public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
	public Server getPluginManager() { return this; }
	public Server getScheduler() { return this; }
	public Server getScoreboardManager() { return this; }
	public Scoreboard getMainScoreboard() { return mainScoreboard; }
	public Scoreboard getNewScoreboard() { return new Scoreboard(); }

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) handlers.add(new Object[]{listener, method});
		}
	}
	public <T extends Event> T callEvent(T event) {
		// Handlers run in registration order, and they still run after an earlier one cancels the
		// event. Bukkit orders them by EventPriority and skips cancelled events for handlers
		// marked ignoreCancelled. Unlike Bukkit's void callEvent, this returns the event and
		// prints cancelled when it ends cancelled.
		for (Object[] handler : handlers) {
			Method method = (Method) handler[1];
			if (!method.getParameterTypes()[0].isInstance(event)) continue;
			try {
				method.invoke(handler[0], event);
			} catch (InvocationTargetException e) {
				e.getCause().printStackTrace(out);
			} catch (IllegalAccessException e) {
				e.printStackTrace(out);
			}
		}
		if (event.isCancelled()) print("cancelled");
		return event;
	}

	/**
	 * No tick passes on its own. Scheduled tasks run only inside waitTicks, so between console
	 * lines nothing fires, unlike a real server that ticks twenty times a second.
	 */
	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(++lastId, task, tick + delay, period));
		return lastId;
	}
	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) { return scheduleSyncRepeatingTask(plugin, task, delay, 0); }
	public int runTaskLater(JavaPlugin plugin, Runnable task, long delay) { return scheduleSyncRepeatingTask(plugin, task, delay, 0); }
	public void cancelTask(int id) { tasks.removeIf(task -> task.id == id); }
	public void waitTicks(long ticks) {
		long end = tick + ticks;
		while (true) {
			Task next = null;
			for (Task task : tasks) {
				if (task.due <= end && (next == null || task.due < next.due)) next = task;
			}
			if (next == null) break;
			tick = Math.max(tick, next.due);
			if (next.period > 0) next.due += next.period; else tasks.remove(next);
			guard(next.task);
		}
		tick = end;
	}
	private static class Task {
		final int id;
		final Runnable task;
		long due;
		final long period;
		Task(int id, Runnable task, long due, long period) { this.id = id; this.task = task; this.due = due; this.period = period; }
	}

	public Set<String> children(String permission) {
		Set<String> children = new HashSet<String>();
		Object node = ((Map<?, ?>) plugin.getDescription().get("permissions")).get(permission);
		if (node instanceof Map && ((Map<?, ?>) node).get("children") instanceof Map) {
			// Each child key counts as granted with the parent's value, whatever true or false
			// plugin.yml gives it. In Bukkit, a child set to false receives the opposite of the
			// parent's value.
			for (Object child : ((Map<?, ?>) ((Map<?, ?>) node).get("children")).keySet()) {
				children.add((String) child);
				children.addAll(children((String) child));
			}
		}
		return children;
	}
	private String command(String label) {
		for (Map.Entry<?, ?> command : ((Map<?, ?>) plugin.getDescription().get("commands")).entrySet()) {
			Object aliases = command.getValue() instanceof Map ? ((Map<?, ?>) command.getValue()).get("aliases") : null;
			if (command.getKey().equals(label.toLowerCase()) || (aliases instanceof List && ((List<?>) aliases).contains(label.toLowerCase()))) {
				return (String) command.getKey();
			}
		}
		return null;
	}

	// Reads one console line; false after stop.
	public boolean line(String line) {
		print("> " + line);
		String[] a = line.trim().split(" +");
		try {
			if (a[0].equals("stop") && a.length == 1) {
				guard(() -> plugin.onDisable());
				return false;
			} else if (a[0].equals("login") && (a.length == 2 || (a.length == 3 && a[2].equals("op")))) {
				players.put(a[1], new Player(this, a[1], a.length == 3, new Location(world, 0, 64, 0)));
			} else if (a[0].equals("block") && a.length == 5) {
				world.setType(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]), Material.valueOf(a[4]));
			} else if (a[0].equals("wait") && a.length == 2) {
				waitTicks(Long.parseLong(a[1]));
			} else if (!players.containsKey(a[0]) || a.length < 2 || !act(players.get(a[0]), a)) {
				print(USAGE);
			}
		} catch (IllegalArgumentException e) {
			print(USAGE);
		}
		return true;
	}
	private boolean act(final Player player, String[] a) {
		String action = a[1];
		int[] at = a.length > 4 && action.matches("sign|break|click")
				? new int[]{Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4])} : null;
		Block block = at == null ? null : world.getBlockAt(at[0], at[1], at[2]);
		final String label = action.substring(1), command = action.startsWith("/") ? command(label) : null;
		if (command != null) {
			final String[] args = Arrays.copyOfRange(a, 2, a.length);
			guard(() -> plugin.onCommand(player, new Command(command), label, args));
		} else if (action.equals("move") && (a.length == 5 || a.length == 7)) {
			player.location = new Location(world, Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]),
					a.length == 7 ? Float.parseFloat(a[5]) : 0, a.length == 7 ? Float.parseFloat(a[6]) : 0);
			callEvent(new PlayerMoveEvent(player));
		} else if (action.equals("sign") && a.length > 5) {
			world.setType(at[0], at[1], at[2], Material.SIGN_POST);
			String[] lines = {String.join(" ", Arrays.copyOfRange(a, 5, a.length)), "", "", ""};
			if (!callEvent(new SignChangeEvent(player, block, lines)).isCancelled()) print(lines[0]);
		} else if (action.equals("break") && a.length == 5) {
			if (!callEvent(new BlockBreakEvent(player, block)).isCancelled()) world.setType(at[0], at[1], at[2], Material.AIR);
		} else if (action.equals("click") && a.length == 5) {
			callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block));
		} else if (action.equals("shoot") && a.length == 3 && players.containsKey(a[2])) {
			shoot(player, players.get(a[2]));
		} else if (a.length == 2 && action.equals("fly")) {
			callEvent(new PlayerToggleFlightEvent(player));
		} else if (a.length == 2 && action.equals("open")) {
			callEvent(new InventoryOpenEvent(player));
		} else if (a.length == 2 && action.equals("quit")) {
			callEvent(new PlayerQuitEvent(player));
			players.remove(player.getName());
		} else if (a.length == 2 && action.equals("status")) {
			status(player);
		} else {
			return false;
		}
		return true;
	}
	private void shoot(Player player, Player target) {
		player.arrow = null;
		callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, null));
		if (player.arrow == null) {
			print("no arrow");
			return;
		}
		target.health -= callEvent(new EntityDamageByEntityEvent(target, player.arrow, DamageCause.PROJECTILE, 6)).getDamage();
		if (target.health <= 0) {
			print(target.getName() + " died");
			target.health = 20;
			callEvent(new PlayerRespawnEvent(target));
		}
	}
	private void status(Player player) {
		print(player.getName() + " at " + player.location + ", " + player.gameMode + ", health " + player.health + ", flight "
				+ (player.allowFlight ? "allowed" : "off") + (player.flying ? " flying" : "") + " speed " + player.flySpeed + ", velocity " + player.velocity);
		print("armour: " + items(player.getInventory().getArmorContents()));
		print("items: " + items(player.getInventory().getContents()));
		for (Objective objective : player.scoreboard == null ? new ArrayList<Objective>() : player.scoreboard.objectives) {
			if (objective.slot == DisplaySlot.SIDEBAR) print("sidebar: " + objective.scores);
		}
	}
	private static String items(ItemStack[] items) {
		return Arrays.stream(items).filter(Objects::nonNull).map(ItemStack::toString).collect(Collectors.joining(", "));
	}
}
