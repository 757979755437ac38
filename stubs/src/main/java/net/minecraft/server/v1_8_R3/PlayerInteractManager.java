package net.minecraft.server.v1_8_R3;

/** Stand-in for the NMS PlayerInteractManager, which an EntityPlayer needs to be made. */
public class PlayerInteractManager {
    public PlayerInteractManager(World world) {
    }
}
