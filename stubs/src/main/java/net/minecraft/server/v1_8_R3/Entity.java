package net.minecraft.server.v1_8_R3;

/** Stand-in for the NMS Entity: an id from one counter and a position. */
public abstract class Entity {
    private static int entityCount = 1;
    private final int id = entityCount++;
    public double locX;
    public double locY;
    public double locZ;
    public float yaw;
    public float pitch;

    public int getId() {
        return id;
    }

    public void setLocation(double x, double y, double z, float yaw, float pitch) {
        locX = x;
        locY = y;
        locZ = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }
}
