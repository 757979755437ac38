/*
 * Holds only a few of Bukkit's Player methods.
 */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/** Stand-in for Bukkit's Player: the members BRNpc calls. */
public interface Player extends CommandSender {
    Location getLocation();

    boolean teleport(Location location);

    ItemStack getItemInHand();

    boolean performCommand(String command);

    void sendPluginMessage(Plugin source, String channel, byte[] message);
}
