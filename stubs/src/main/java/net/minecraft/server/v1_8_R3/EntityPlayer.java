package net.minecraft.server.v1_8_R3;

import com.mojang.authlib.GameProfile;

/** Stand-in for the NMS EntityPlayer. */
public class EntityPlayer extends EntityHuman {
    public PlayerConnection playerConnection;

    /**
     * Server, manager ignored, unlike NMS.
     */
    public EntityPlayer(MinecraftServer server, WorldServer world, GameProfile profile, PlayerInteractManager manager) {
        super(world, profile);
    }
}
