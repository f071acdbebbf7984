// Stand-in for Bukkit's OfflinePlayer: what a team holds.
package org.bukkit;

public interface OfflinePlayer {}
