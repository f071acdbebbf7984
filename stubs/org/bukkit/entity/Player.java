// Stand-in for a Bukkit player: one identity by name, with a place, game mode, health, flight, inventory and permissions.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.util.Vector;

public class Player extends Entity implements OfflinePlayer, CommandSender {
	private final Server server;
	private final String name;
	private final boolean op;
	private final PlayerInventory inventory = new PlayerInventory();
	private final Map<String, Boolean> permissions = new HashMap<String, Boolean>();
	public Location location;
	public Vector velocity = new Vector(0, 0, 0);
	public GameMode gameMode = GameMode.SURVIVAL;
	public double health = 20;
	public boolean allowFlight, flying;
	public float flySpeed = 0.1f;
	public Scoreboard scoreboard;
	public Arrow arrow;
	public Player(Server server, String name, boolean op, Location location) {
		this.server = server; this.name = name; this.op = op; this.location = location;
	}
	public String getName() { return name; }
	public boolean isOp() { return op; }
	public void sendMessage(String message) { server.print("[" + name + "] " + message); }
	/**
	 * An unset permission falls back on op alone and ignores any default that plugin.yml gives it.
	 * Bukkit uses a registered permission's default, such as true for everyone.
	 */
	public boolean hasPermission(String permission) {
		if (permissions.containsKey(permission)) return permissions.get(permission);
		for (Map.Entry<String, Boolean> attached : permissions.entrySet()) {
			if (server.children(attached.getKey()).contains(permission)) return attached.getValue();
		}
		return op;
	}
	public void addAttachment(JavaPlugin plugin, String permission, boolean value) { permissions.put(permission, value); }
	public void teleport(Location to) {
		location = to.clone();
		server.print(name + " -> " + to);
	}
	public Location getLocation() { return location.clone(); }
	public PlayerInventory getInventory() { return inventory; }
	public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }
	public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
	public void setFlySpeed(float flySpeed) { this.flySpeed = flySpeed; }
	public void setAllowFlight(boolean allowFlight) {
		this.allowFlight = allowFlight;
		if (!allowFlight) flying = false;
	}
	public void setFlying(boolean flying) { this.flying = flying; }
	public Vector getVelocity() { return velocity; }
	public void setVelocity(Vector velocity) { this.velocity = velocity; }
	public double getHealth() { return health; }
	/**
	 * The type and velocity arguments are ignored here, whereas Bukkit launches the given
	 * projectile type with that velocity.
	 */
	public Arrow launchProjectile(Class<Arrow> type, Vector velocity) { return arrow = new Arrow(this); }
	public boolean equals(Object o) { return o instanceof Player && ((Player) o).name.equals(name); }
	public int hashCode() { return name.hashCode(); }
}
