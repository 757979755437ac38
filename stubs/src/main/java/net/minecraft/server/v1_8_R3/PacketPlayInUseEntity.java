package net.minecraft.server.v1_8_R3;

/** Stand-in for the NMS packet a client sends when it clicks an entity; the id is in the private field a. */
public class PacketPlayInUseEntity implements Packet<Object> {
    private int a;
    private EnumEntityUseAction action;

    /** Made by the stand-in's client. */
    public PacketPlayInUseEntity(int entityId, EnumEntityUseAction action) {
        a = entityId;
        this.action = action;
    }

    public EnumEntityUseAction a() {
        return action;
    }

    public enum EnumEntityUseAction {
        INTERACT, ATTACK, INTERACT_AT
    }
}
