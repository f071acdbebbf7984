// Stand-in for Bukkit's Vector: a velocity or a direction.
package org.bukkit.util;

public class Vector {
	private double x, y, z;
	public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
	public Vector multiply(double m) {
		x *= m; y *= m; z *= m;
		return this;
	}
	public String toString() { return x + "," + y + "," + z; }
}
