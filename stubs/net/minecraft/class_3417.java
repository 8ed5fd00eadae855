// Stand-in for Minecraft's SoundEvents: the sounds the mod plays.
package net.minecraft;

/**
 * Each sound carries its field's name, where Minecraft's sounds carry a namespaced id.
 */
public final class class_3417 {
    public static final class_3414 field_14791 = new class_3414("field_14791");
    public static final class_3414 field_14731 = new class_3414("field_14731");
    public static final class_3414 field_14819 = new class_3414("field_14819");
    public static final class_3414 field_15136 = new class_3414("field_15136");
    public static final class_3414 field_15081 = new class_3414("field_15081");
    public static final class_3414 field_29814 = new class_3414("field_29814");
    public static final class_6880<class_3414> field_14725 = new class_6880<>(new class_3414("field_14725"));
    public static final class_6880<class_3414> field_14624 = new class_6880<>(new class_3414("field_14624"));

    private class_3417() {
    }
}
