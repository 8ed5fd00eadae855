// Stand-in for Minecraft's DrawContext: paints fills and text into an image and keeps the strings drawn.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class class_332 {
    private final BufferedImage image;
    private final Graphics2D graphics;
    private final List<String> strings = new ArrayList<>();

    public class_332(BufferedImage image) {
        this.image = image;
        this.graphics = image.createGraphics();
        graphics.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 9));
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /**
     * The shadow flag is ignored; Minecraft draws a drop shadow under the text when it is true.
     */
    public void method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        strings.add(text);
        graphics.setColor(new Color(color, true));
        graphics.drawString(text, x, y + font.field_2000 - 2);
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        String s = text.getString();
        method_51433(font, s, centerX - font.method_1727(s) / 2, y, color, true);
    }

    /** Host side: the strings drawn, in order. */
    public List<String> strings() {
        return strings;
    }

    public BufferedImage image() {
        return image;
    }
}
