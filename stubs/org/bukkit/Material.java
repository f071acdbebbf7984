// Stand-in for Bukkit's Material: the blocks and items the plugin names, and STONE for walls.
package org.bukkit;

public enum Material { AIR, STONE, SIGN, SIGN_POST, WALL_SIGN, NETHERRACK, ICE, GLASS, BLAZE_ROD, LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS }
