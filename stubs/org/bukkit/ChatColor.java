// Stand-in for Bukkit's ChatColor: the colours the plugin names; toString is the colour code.
package org.bukkit;

public enum ChatColor {
	DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), GOLD('6'), BLUE('9'), AQUA('b'), RED('c'), WHITE('f');
	private final char code;
	ChatColor(char code) { this.code = code; }
	public String toString() { return "\u00A7" + code; }
}
