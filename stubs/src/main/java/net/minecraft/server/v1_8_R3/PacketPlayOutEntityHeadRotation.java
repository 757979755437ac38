package net.minecraft.server.v1_8_R3;

/** Stand-in for the NMS head rotation packet. */
public class PacketPlayOutEntityHeadRotation implements Packet<Object> {
    private final String text;

    public PacketPlayOutEntityHeadRotation(Entity entity, byte rotation) {
        // Keeps only printable text, not NMS's id and rotation byte.
        text = "EntityHeadRotation id=" + entity.getId() + " rotation=" + rotation;
    }

    @Override
    public String toString() {
        return text;
    }
}
