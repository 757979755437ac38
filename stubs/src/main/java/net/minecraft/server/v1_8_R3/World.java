package net.minecraft.server.v1_8_R3;

/** Stand-in for the NMS world. */
public abstract class World {
}
