// Stand-in for Minecraft's PlayerEntity: name, UUID, position, and a chat window.
package net.minecraft;

import java.io.PrintStream;
import java.util.UUID;

public abstract class class_1657 {
    private final String name;
    private final UUID uuid;
    private final PrintStream chat;
    private class_243 pos;

    protected class_1657(String name, UUID uuid, class_243 pos, PrintStream chat) {
        this.name = name;
        this.uuid = uuid;
        this.pos = pos;
        this.chat = chat;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public class_243 method_73189() {
        return pos;
    }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(pos.x()), (int) Math.floor(pos.y()), (int) Math.floor(pos.z()));
    }

    /**
     * The overlay flag is ignored; Minecraft shows an overlay message above the hotbar rather than
     * in chat.
     */
    public void method_7353(class_2561 message, boolean overlay) {
        for (String line : message.getString().split("\n", -1)) {
            chat.println("[chat:" + name + "] " + line);
        }
    }

    /** Host side: moves the player. */
    public void setPos(class_243 pos) {
        this.pos = pos;
    }
}
