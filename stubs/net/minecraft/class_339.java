// Stand-in for Minecraft's ClickableWidget: a box on a screen with a message.
package net.minecraft;

public abstract class class_339 {
    protected final int x, y, width, height;
    public boolean field_22763 = true;
    protected class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    boolean isMouseOver(double mx, double my) {
        return mx >= x && my >= y && mx < x + width && my < y + height;
    }

    abstract void render(class_332 g, class_327 font, boolean focused);

    /** A left click on this widget; true when it takes the keyboard focus. */
    abstract boolean click();

    boolean key(int keyCode) {
        return false;
    }

    boolean type(char chr) {
        return false;
    }
}
