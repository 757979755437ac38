/*
 * Quit event that discards its message argument, unlike Bukkit, which keeps it as the quit
 * message.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/** Stand-in for Bukkit's PlayerQuitEvent. */
public class PlayerQuitEvent extends PlayerEvent {
    private static final HandlerList handlers = new HandlerList();

    public PlayerQuitEvent(Player player, String message) {
        super(player);
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }
}
