// Stand-in for Bukkit's LeatherArmorMeta: leather armour's colour.
package org.bukkit.inventory.meta;

import org.bukkit.Color;

public class LeatherArmorMeta extends ItemMeta {
	public Color color;
	public void setColor(Color color) { this.color = color; }
}
