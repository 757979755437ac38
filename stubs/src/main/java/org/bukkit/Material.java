package org.bukkit;

/** Stand-in for Bukkit's Material: air, a few items and the armour pieces. */
public enum Material {
    AIR, STONE, DIAMOND_SWORD, DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS, IRON_BOOTS
}
