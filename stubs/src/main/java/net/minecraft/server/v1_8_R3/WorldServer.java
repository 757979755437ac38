package net.minecraft.server.v1_8_R3;

/** Stand-in for the NMS world of a server. */
public class WorldServer extends World {
}
