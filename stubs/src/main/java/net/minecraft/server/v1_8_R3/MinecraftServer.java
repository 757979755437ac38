package net.minecraft.server.v1_8_R3;

/** Stand-in for the NMS server: only the instance that entities are made with. */
public class MinecraftServer {
    private static final MinecraftServer server = new MinecraftServer();

    public static MinecraftServer getServer() {
        return server;
    }
}
