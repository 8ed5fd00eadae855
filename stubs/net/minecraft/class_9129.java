// Stand-in for Minecraft's RegistryByteBuf: only a type parameter here.
package net.minecraft;

public class class_9129 {
}
