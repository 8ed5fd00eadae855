// Stand-in for Minecraft's TextFieldWidget: one line of editable text with a length limit.
package net.minecraft;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        method_1852(text);
    }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String method_1882() {
        return text;
    }

    @Override
    void render(class_332 g, class_327 font, boolean focused) {
        g.method_25294(x, y, x + width, y + height, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        g.method_51433(font, text + (focused ? "_" : ""), x + 4, y + (height - 8) / 2, 0xFFE0E0E0, true);
    }

    @Override
    boolean click() {
        return true;
    }

    /**
     * No cursor here: Backspace always trims the end, where Minecraft deletes before the cursor
     * and also handles selection.
     */
    @Override
    boolean key(int keyCode) {
        // Backspace removes the last character.
        if (keyCode == 259 && !text.isEmpty()) {
            text = text.substring(0, text.length() - 1);
            return true;
        }
        return false;
    }

    @Override
    boolean type(char chr) {
        if (chr >= ' ' && chr != 127 && text.length() < maxLength) {
            text += chr;
            return true;
        }
        return false;
    }
}
