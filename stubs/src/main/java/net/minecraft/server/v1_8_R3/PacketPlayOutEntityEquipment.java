package net.minecraft.server.v1_8_R3;

/** Stand-in for the NMS equipment packet; a null item is an empty slot. */
public class PacketPlayOutEntityEquipment implements Packet<Object> {
    private final String text;

    public PacketPlayOutEntityEquipment(int entityId, int slot, ItemStack item) {
        text = "EntityEquipment id=" + entityId + " slot=" + slot + " item=" + (item == null ? "empty" : item);
    }

    @Override
    public String toString() {
        return text;
    }
}
