package net.minecraft.server.v1_8_R3;

import java.util.Arrays;

/** Stand-in for the NMS packet that takes entities away. */
public class PacketPlayOutEntityDestroy implements Packet<Object> {
    private final int[] a;

    public PacketPlayOutEntityDestroy(int... ids) {
        a = ids;
    }

    @Override
    public String toString() {
        return "EntityDestroy ids=" + Arrays.toString(a);
    }
}
