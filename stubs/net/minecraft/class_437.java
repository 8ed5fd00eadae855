// Stand-in for Minecraft's Screen: keeps its widgets, renders them, and routes clicks, keys and characters.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;
    private final List<class_339> children = new ArrayList<>();
    private class_339 focused;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Called by the client each time the screen is shown, with the window size. */
    public final void init(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        children.clear();
        focused = null;
        method_25426();
    }

    protected void method_25426() {
    }

    protected <T extends class_339> T method_37063(T widget) {
        children.add(widget);
        return widget;
    }

    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        for (class_339 child : children) {
            child.render(g, field_22793, child == focused);
        }
    }

    public void method_25393() {
    }

    /**
     * No Tab or arrow focus navigation here, which Minecraft's screens also handle after Escape.
     */
    public boolean method_25404(class_11908 input) {
        if (input.comp_4795() == 256 && method_25422()) {
            method_25419();
            return true;
        }
        return focused != null && focused.key(input.comp_4795());
    }

    public boolean method_25400(class_11905 input) {
        return focused != null && focused.type((char) input.comp_4793());
    }

    /** A left click: the widget under it presses or takes the focus. */
    public boolean click(double x, double y) {
        for (class_339 child : List.copyOf(children)) {
            if (child.isMouseOver(x, y)) {
                focused = child.click() ? child : focused;
                return true;
            }
        }
        focused = null;
        return false;
    }

    public boolean method_25421() {
        return true;
    }

    public boolean method_25422() {
        return true;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }
}
