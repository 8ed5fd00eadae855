// Stand-in for Minecraft's ItemPlacementContext: the way the placing player faces.
package net.minecraft;

public class class_1750 {
    private final class_2350 facing;

    public class_1750(class_2350 playerFacing) {
        this.facing = playerFacing;
    }

    public class_2350 method_8042() {
        return facing;
    }
}
