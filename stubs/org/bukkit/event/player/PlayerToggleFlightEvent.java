// Stand-in for Bukkit's PlayerToggleFlightEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Lacks Bukkit's isFlying flag.
 */
public class PlayerToggleFlightEvent extends Event {
	public PlayerToggleFlightEvent(Player player) { super(player); }
}
