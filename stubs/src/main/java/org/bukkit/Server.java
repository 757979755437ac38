package org.bukkit;

import java.util.Collection;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

/** Stand-in for Bukkit's Server: the members BRNpc and the stand-in call. */
public interface Server {
    Collection<? extends Player> getOnlinePlayers();

    PluginManager getPluginManager();

    Messenger getMessenger();

    BukkitScheduler getScheduler();

    PluginCommand getPluginCommand(String name);

    World getWorld(String name);
}
