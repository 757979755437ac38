/*
 * Custom Bukkit event carrying the player and the NPC in a click; listeners may cancel it, and
 * whoever fires it can check isCancelled afterwards.
 */
package me.zenrorel.brnpc.utils.events;

import me.zenrorel.brnpc.NPC.NPC;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ClickNPC extends Event implements Cancellable
{
    private final Player p;
    private final NPC npc;

    /**
     * Starts false, so each new event is uncancelled until a listener calls setCancelled.
     */
    private boolean isCancelled;

    /**
     * One static list serves every instance; Bukkit needs the static getHandlerList to register
     * listeners.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    public ClickNPC(Player player, NPC npc)
    {
        this.p = player;
        this.npc = npc;
    }

    @Override
    public boolean isCancelled()
    {
        return this.isCancelled;
    }
    public Player getPlayer()
    {
        return this.p;
    }
    public NPC getNpc()
    {
        return this.npc;
    }
    @Override
    public void setCancelled(boolean cancel)
    {
        this.isCancelled = cancel;
    }
    @Override
    public HandlerList getHandlers()
    {
        return HANDLERS;
    }
    public static HandlerList getHandlerList()
    {
        return HANDLERS;
    }
}
