// Stand-in for Bukkit's InventoryOpenEvent.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Carries no inventory view, unlike Bukkit's.
 */
public class InventoryOpenEvent extends Event {
	public InventoryOpenEvent(Player player) { super(player); }
}
