// Stand-in for Minecraft's ClientPlayerEntity: the local player as its client sees it.
package net.minecraft;

import java.io.PrintStream;
import java.util.UUID;

public class class_746 extends class_1657 {
    public class_746(String name, UUID uuid, class_243 pos, PrintStream chat) {
        super(name, uuid, pos, chat);
    }
}
