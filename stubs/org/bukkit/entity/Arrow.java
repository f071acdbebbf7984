// Stand-in for Bukkit's Arrow: a projectile and the player who shot it.
package org.bukkit.entity;

public class Arrow extends Entity {
	private final Player shooter;
	public Arrow(Player shooter) { this.shooter = shooter; }
	public Player getShooter() { return shooter; }
}
