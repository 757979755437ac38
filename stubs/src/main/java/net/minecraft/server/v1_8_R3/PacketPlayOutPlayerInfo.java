package net.minecraft.server.v1_8_R3;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.mojang.authlib.properties.Property;

/** Stand-in for the NMS player info packet; it prints each name and its decoded textures. */
public class PacketPlayOutPlayerInfo implements Packet<Object> {
    private final String text;

    public PacketPlayOutPlayerInfo(EnumPlayerInfoAction action, EntityPlayer... players) {
        StringBuilder text = new StringBuilder("PlayerInfo " + action);
        for (EntityPlayer player : players) {
            text.append(" name=").append(player.getName());
            for (Property textures : player.getProfile().getProperties().get("textures")) {
                // Throws on non-Base64 textures; the real packet sends them undecoded.
                text.append(" textures=").append(new String(Base64.getDecoder().decode(textures.getValue()), StandardCharsets.UTF_8));
            }
        }
        this.text = text.toString();
    }

    @Override
    public String toString() {
        return text;
    }

    public enum EnumPlayerInfoAction {
        ADD_PLAYER
    }
}
