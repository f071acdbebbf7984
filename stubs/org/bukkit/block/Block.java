// Stand-in for a Bukkit block: a place in a world whose type the world holds.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
	private final World world;
	private final int x, y, z;
	public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }
	public Material getType() { return world.getType(x, y, z); }
	public Location getLocation() { return new Location(world, x, y, z); }
}
