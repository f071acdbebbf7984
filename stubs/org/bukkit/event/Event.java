// Stand-in for Bukkit's events: the base that holds the player and the cancelled flag.
package org.bukkit.event;

import org.bukkit.entity.Player;

/**
 * Every event here carries a player and a cancelled flag; in Bukkit, only some events do.
 */
public class Event {
	private final Player player;
	private boolean cancelled;
	public Event(Player player) { this.player = player; }
	public Player getPlayer() { return player; }
	public boolean isCancelled() { return cancelled; }
	public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
