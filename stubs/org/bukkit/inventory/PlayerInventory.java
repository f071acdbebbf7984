// Stand-in for a Bukkit player's inventory: 36 item slots and 4 armour slots (boots, leggings, chestplate, helmet).
package org.bukkit.inventory;

import java.util.Arrays;

public class PlayerInventory {
	private ItemStack[] contents = new ItemStack[36], armor = new ItemStack[4];
	public ItemStack[] getContents() { return contents.clone(); }
	public void setContents(ItemStack[] items) { contents = Arrays.copyOf(items, 36); }
	public void clear() { contents = new ItemStack[36]; }
	/**
	 * Puts each item in the first empty slot, dropping it when full; Bukkit also stacks items and
	 * returns leftovers.
	 */
	public void addItem(ItemStack... items) {
		for (ItemStack item : items) {
			int slot = Arrays.asList(contents).indexOf(null);
			if (slot >= 0) contents[slot] = item;
		}
	}
	public ItemStack[] getArmorContents() { return armor.clone(); }
	public void setArmorContents(ItemStack[] items) { armor = items == null ? new ItemStack[4] : Arrays.copyOf(items, 4); }
	public void setHelmet(ItemStack item) { armor[3] = item; }
	public void setChestplate(ItemStack item) { armor[2] = item; }
	public void setLeggings(ItemStack item) { armor[1] = item; }
	public void setBoots(ItemStack item) { armor[0] = item; }
}
