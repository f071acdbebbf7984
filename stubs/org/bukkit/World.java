// Stand-in for a Bukkit world: a name and the blocks that were set, AIR elsewhere.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;

public class World {
	private final String name;
	private final Map<Location, Material> blocks = new HashMap<Location, Material>();
	public World(String name) { this.name = name; }
	public String getName() { return name; }
	public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
	public Material getType(int x, int y, int z) {
		Material type = blocks.get(new Location(this, x, y, z));
		return type == null ? Material.AIR : type;
	}
	public void setType(int x, int y, int z, Material type) { blocks.put(new Location(this, x, y, z), type); }
}
