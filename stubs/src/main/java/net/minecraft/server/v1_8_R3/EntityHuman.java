package net.minecraft.server.v1_8_R3;

import com.mojang.authlib.GameProfile;

/** Stand-in for the NMS EntityHuman. */
public abstract class EntityHuman extends Entity {
    private final GameProfile profile;

    /**
     * Unlike NMS, world is ignored.
     */
    public EntityHuman(World world, GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }

    public String getName() {
        return profile.getName();
    }
}
