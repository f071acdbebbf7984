// Stand-in for a Bukkit scoreboard team: its players.
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.OfflinePlayer;

public class Team {
	private final Set<OfflinePlayer> players = new LinkedHashSet<OfflinePlayer>();
	public boolean allowFriendlyFire = true;
	/**
	 * Does not take the player out of another team, as Bukkit does.
	 */
	public void addPlayer(OfflinePlayer player) { players.add(player); }
	public boolean removePlayer(OfflinePlayer player) { return players.remove(player); }
	public boolean hasPlayer(OfflinePlayer player) { return players.contains(player); }
	public int getSize() { return players.size(); }
	public Set<OfflinePlayer> getPlayers() { return new LinkedHashSet<OfflinePlayer>(players); }
	public void setAllowFriendlyFire(boolean allowFriendlyFire) { this.allowFriendlyFire = allowFriendlyFire; }
}
