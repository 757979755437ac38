/*
 * One named world around a bare WorldServer.
 */
package org.bukkit.craftbukkit.v1_8_R3;

import net.minecraft.server.v1_8_R3.WorldServer;
import org.bukkit.World;

/** Stand-in for CraftBukkit's world. */
public class CraftWorld implements World {
    private final WorldServer world = new WorldServer();
    private final String name;

    public CraftWorld(String name) {
        this.name = name;
    }

    public WorldServer getHandle() {
        return world;
    }

    @Override
    public String getName() {
        return name;
    }
}
