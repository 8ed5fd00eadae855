// Stand-in for Minecraft's ItemGroups: the key of the functional blocks creative tab.
package net.minecraft;

public final class class_7706 {
    public static final class_5321<?> field_40198 = new class_5321<>(
            class_2960.method_60655("minecraft", "item_group"), class_2960.method_60655("minecraft", "functional_blocks"));

    private class_7706() {
    }
}
