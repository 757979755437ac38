package me.zenrorel.brnpc.utils.packet;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.lang.reflect.Field;
import java.util.List;

import me.zenrorel.brnpc.BRNpc;
import me.zenrorel.brnpc.NPC.NPC;
import me.zenrorel.brnpc.commands.NpcCommands;
import me.zenrorel.brnpc.utils.events.ClickNPC;

import net.minecraft.server.v1_8_R3.Packet;
import net.minecraft.server.v1_8_R3.PacketPlayInUseEntity;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;

/**
 * Reads a player's incoming packets and turns each right-click on an NPC into a ClickNPC event.
 * The handler is found again by its name, so any PacketReader can take it out.
 */
public class PacketReader {
    private static final String HANDLER = "PacketInjector";

    public void inject(Player player){
        channel(player).pipeline().addAfter("decoder", HANDLER, new MessageToMessageDecoder<Packet<?>>() {
            @Override
            protected void decode(ChannelHandlerContext ctx, Packet<?> packet, List<Object> out) throws Exception {
                out.add(packet);
                if (packet instanceof PacketPlayInUseEntity){
                    read(player, (PacketPlayInUseEntity) packet);
                }
            }
        });
    }
    public void uninject(Player player){
        if (channel(player).pipeline().get(HANDLER) != null){
            channel(player).pipeline().remove(HANDLER);
        }
    }
    private Channel channel(Player player){
        return ((CraftPlayer) player).getHandle().playerConnection.networkManager.channel;
    }
    /**
     * A 1.8 client sends INTERACT_AT and then INTERACT for one right-click, so only INTERACT counts.
     * The NPCs are looked up and the event fired on the main thread, as Bukkit expects.
     */
    private void read(Player player, PacketPlayInUseEntity packet) throws ReflectiveOperationException {
        if (packet.a() != PacketPlayInUseEntity.EnumEntityUseAction.INTERACT){
            return;
        }
        Field field = PacketPlayInUseEntity.class.getDeclaredField("a");
        field.setAccessible(true);
        int id = field.getInt(packet);
        Bukkit.getScheduler().runTask(BRNpc.getInstance(), () -> {
            for (NPC npc : NpcCommands.getNpcs().values()){
                if (npc != null && npc.getEntityId() == id){
                    Bukkit.getPluginManager().callEvent(new ClickNPC(player, npc));
                    return;
                }
            }
        });
    }
}
