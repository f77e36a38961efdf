// Stand-in for Minecraft's MatrixStack (intermediary class_4587): a stack of scales.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {
    private final Deque<float[]> entries = new ArrayDeque<>();

    public class_4587() {
        entries.push(new float[] {1.0F, 1.0F, 1.0F});
    }

    public void method_22903() {
        entries.push(entries.peek().clone());
    }

    public void method_22905(float x, float y, float z) {
        float[] top = entries.peek();
        top[0] *= x;
        top[1] *= y;
        top[2] *= z;
    }

    public void method_22909() {
        entries.pop();
    }

    public float[] scale() {
        return entries.peek().clone();
    }
}
