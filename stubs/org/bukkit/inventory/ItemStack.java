// Stand-in for Bukkit's ItemStack: a material and its meta (leather items get LeatherArmorMeta).
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;

public class ItemStack {
	private final Material type;
	private ItemMeta meta;
	public ItemStack(Material type) { this.type = type; }
	public ItemMeta getItemMeta() {
		// Hands back the same stored meta, unlike Bukkit, which returns a copy.
		if (meta == null) meta = type.name().startsWith("LEATHER_") ? new LeatherArmorMeta() : new ItemMeta();
		return meta;
	}
	public void setItemMeta(ItemMeta meta) { this.meta = meta; }
	public String toString() { return type + (meta == null || meta.displayName == null ? "" : " " + meta.displayName); }
}
