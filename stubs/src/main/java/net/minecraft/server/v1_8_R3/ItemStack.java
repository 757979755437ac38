package net.minecraft.server.v1_8_R3;

/** Stand-in for the NMS ItemStack: the name of its item. */
public final class ItemStack {
    private final String item;

    public ItemStack(String item) {
        this.item = item;
    }

    @Override
    public String toString() {
        return item;
    }
}
