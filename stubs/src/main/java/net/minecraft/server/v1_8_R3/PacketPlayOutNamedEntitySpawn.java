package net.minecraft.server.v1_8_R3;

/** Stand-in for the NMS spawn packet of a player-shaped entity. */
public class PacketPlayOutNamedEntitySpawn implements Packet<Object> {
    private final String text;

    public PacketPlayOutNamedEntitySpawn(EntityHuman entity) {
        // Prints raw doubles, where NMS packs position as fixed-point ints.
        text = "NamedEntitySpawn id=" + entity.getId() + " name=" + entity.getName() + " x=" + entity.locX + " y=" + entity.locY
                + " z=" + entity.locZ + " yaw=" + entity.yaw + " pitch=" + entity.pitch;
    }

    @Override
    public String toString() {
        return text;
    }
}
