/*
 * Takes the click-reading packet handler out of a player's channel when they quit, through a new
 * PacketReader each time.
 */
package me.zenrorel.brnpc.listeners;

import me.zenrorel.brnpc.utils.packet.PacketReader;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class QuitEvent implements Listener {
    @EventHandler
    public void onQuit(PlayerQuitEvent e){
        PacketReader reader = new PacketReader();
        reader.uninject(e.getPlayer());
    }
}
