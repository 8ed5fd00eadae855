// Stand-in for Minecraft's BlockEntityType: a registered token; blocks create their own block entities.
package net.minecraft;

public class class_2591<T extends class_2586> {
}
