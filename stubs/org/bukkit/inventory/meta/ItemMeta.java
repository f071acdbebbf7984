// Stand-in for Bukkit's ItemMeta: an item's name and enchantments.
package org.bukkit.inventory.meta;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public class ItemMeta {
	public String displayName;
	public final Map<Enchantment, Integer> enchants = new HashMap<Enchantment, Integer>();
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	/**
	 * Always returns true and ignores the restriction flag, unlike Bukkit.
	 */
	public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
		enchants.put(enchantment, level);
		return true;
	}
}
