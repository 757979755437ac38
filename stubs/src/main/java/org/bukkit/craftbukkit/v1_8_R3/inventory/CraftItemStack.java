package org.bukkit.craftbukkit.v1_8_R3.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/** Stand-in for CraftBukkit's item conversion. */
public final class CraftItemStack {
    /** Air and null give null, the empty slot. */
    public static net.minecraft.server.v1_8_R3.ItemStack asNMSCopy(ItemStack original) {
        return original == null || original.getType() == Material.AIR ? null : new net.minecraft.server.v1_8_R3.ItemStack(original.getType().name());
    }
}
