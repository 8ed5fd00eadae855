// Stand-in for Minecraft's ServerWorld: the one world of the server.
package net.minecraft;

import java.io.PrintStream;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server, PrintStream speaker) {
        super(speaker);
        this.server = server;
    }

    public MinecraftServer method_8503() {
        return server;
    }

    /** Host side: one game tick of the day's clock. */
    public void tickTime() {
        time++;
    }
}
