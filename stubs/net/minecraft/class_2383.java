// Stand-in for Minecraft's HorizontalFacingBlock: its facing property.
package net.minecraft;

import java.util.List;

public final class class_2383 {
    public static final class_2769<class_2350> field_11177 = new class_2769<>("facing", List.of(class_2350.values()));

    private class_2383() {
    }
}
