// Stand-in for Minecraft's DrawContext (intermediary class_332): each draw prints a line with its
// position and colour.
package net.minecraft;

public class class_332 {
    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        method_27535(renderer, text, centerX - renderer.method_1727(text.getString()) / 2, y, color);
    }

    public void method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
        System.out.printf("text \"%s\" at %d,%d colour %X%n", text.getString(), x, y, color);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        System.out.printf("fill %d,%d to %d,%d colour %X%n", x1, y1, x2, y2, color);
    }

    public void method_73198(int x, int y, int width, int height, int color) {
        System.out.printf("outline %d,%d size %dx%d colour %X%n", x, y, width, height, color);
    }

    public void drawItem(class_1799 stack, int x, int y) {
        System.out.printf("item %s at %d,%d%n", stack, x, y);
    }
}
