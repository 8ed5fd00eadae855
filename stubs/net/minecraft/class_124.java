// Stand-in for Minecraft's Formatting colours.
package net.minecraft;

public enum class_124 {
    field_1060,
    field_1054
}
