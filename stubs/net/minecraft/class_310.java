// Stand-in for Minecraft's client: the open screen (427 x 240 GUI pixels), the local player and the integrated server.
package net.minecraft;

import java.io.PrintStream;

public class class_310 {
    public static final int WIDTH = 427, HEIGHT = 240;
    private static class_310 instance;

    public class_437 field_1755;
    public class_746 field_1724;
    public final class_327 field_1772 = new class_327();
    private final PrintStream out;

    public class_310(class_746 player, PrintStream out) {
        this.field_1724 = player;
        this.out = out;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public void method_1507(class_437 screen) {
        this.field_1755 = screen;
        if (screen == null) {
            out.println("[screen] closed");
        } else {
            out.println("[screen] " + screen.getClass().getSimpleName() + ": " + screen.field_22785.getString());
            screen.init(this, WIDTH, HEIGHT);
        }
    }

    /**
     * Always true here; Minecraft answers whether an integrated server is running.
     */
    public boolean method_1496() {
        return true;
    }
}
