// Stand-in for Minecraft's CharInput: a typed code point.
package net.minecraft;

public record class_11905(int comp_4793) {
}
