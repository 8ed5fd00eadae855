// Stand-in for Minecraft's ServerPlayerEntity: the server's side of a player, with permission level and client mod flag.
package net.minecraft;

import java.io.PrintStream;
import java.util.UUID;

public class class_3222 extends class_1657 {
    public final class_3244 field_13987;
    private final class_3218 world;
    private final boolean clientMod;
    private int permissionLevel;

    public class_3222(class_3218 world, String name, UUID uuid, class_243 pos, int latency, boolean clientMod, PrintStream chat) {
        super(name, uuid, pos, chat);
        this.world = world;
        this.field_13987 = new class_3244(latency);
        this.clientMod = clientMod;
    }

    public class_3218 method_51469() {
        return world;
    }

    public boolean method_14239() {
        return false;
    }

    public void method_64398(class_2561 message) {
        method_7353(message, false);
    }

    /** True when this player's client runs the mod. */
    public boolean hasClientMod() {
        return clientMod;
    }

    public int permissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }
}
