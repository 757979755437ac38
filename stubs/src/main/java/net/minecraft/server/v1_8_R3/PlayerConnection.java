package net.minecraft.server.v1_8_R3;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;

/** Stand-in for the NMS PlayerConnection: each packet sent is printed for its player. */
public class PlayerConnection {
    public final NetworkManager networkManager;
    public EntityPlayer player;

    public PlayerConnection(MinecraftServer server, NetworkManager networkManager, EntityPlayer player) {
        this.networkManager = networkManager;
        this.player = player;
    }

    public void sendPacket(Packet packet) {
        ((CraftServer) Bukkit.getServer()).say(player.getName(), "<- " + packet);
    }
}
