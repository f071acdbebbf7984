// Stand-in for Bukkit's SignChangeEvent: a sign's lines as a player writes them.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class SignChangeEvent extends Event {
	private final Block block;
	private final String[] lines;
	public SignChangeEvent(Player player, Block block, String[] lines) { super(player); this.block = block; this.lines = lines; }
	public Block getBlock() { return block; }
	public String getLine(int index) { return lines[index]; }
	public void setLine(int index, String line) { lines[index] = line; }
}
