/*
 * Player backed by console-set fields, where ops pass every permission check and others fail all,
 * ignoring Bukkit's permission defaults.
 */
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.io.*;

import net.minecraft.server.v1_8_R3.EntityPlayer;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Stand-in for CraftBukkit's player, driven by the stand-in's console. An op has every permission,
 * anyone else none. Plugin messages go to the stand-in BungeeCord proxy, which prints them.
 */
public class CraftPlayer implements Player {
    private final CraftServer server;
    private final EntityPlayer entity;
    public boolean op;
    public Location location;
    public ItemStack item = new ItemStack(Material.AIR);

    public CraftPlayer(CraftServer server, EntityPlayer entity) {
        this.server = server;
        this.entity = entity;
    }

    public EntityPlayer getHandle() {
        return entity;
    }

    @Override
    public String getName() {
        return entity.getName();
    }

    @Override
    public void sendMessage(String message) {
        server.say(getName(), message);
    }

    @Override
    public boolean hasPermission(String name) {
        return op;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public boolean teleport(Location location) {
        // No PlayerTeleportEvent is fired here, unlike Bukkit.
        this.location = location;
        server.say(getName(), "teleported to " + location);
        return true;
    }

    @Override
    public ItemStack getItemInHand() {
        return item;
    }

    @Override
    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    /** The proxy reads the message as UTF strings, such as "Connect" and a server's name. */
    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!server.isOutgoingChannelRegistered(source, channel)) {
            throw new IllegalArgumentException("Channel not registered: " + channel);
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(message));
        StringBuilder text = new StringBuilder("-> " + channel + ":");
        try {
            while (in.available() > 0) {
                text.append(' ').append(in.readUTF());
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Malformed plugin message", e);
        }
        server.say(getName(), text.toString());
    }
}
