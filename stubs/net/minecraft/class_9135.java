// Stand-in for Minecraft's PacketCodecs: plain tokens for strings, ints and booleans.
package net.minecraft;

public final class class_9135 {
    public static final class_9139<Object, String> field_48554 = new class_9139<>();
    public static final class_9139<Object, Integer> field_48550 = new class_9139<>();
    public static final class_9139<Object, Boolean> field_48547 = new class_9139<>();

    private class_9135() {
    }
}
