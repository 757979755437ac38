package net.minecraft.server.v1_8_R3;

/** Stand-in for the NMS Packet; the stand-in's packets print what they carry. */
public interface Packet<T> {
}
