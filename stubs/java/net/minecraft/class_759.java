// Stand-in for Minecraft's HeldItemRenderer (intermediary class_759): drawing an item prints the
// scale that the matrix stack holds.
package net.minecraft;

public class class_759 {
    public void method_3233(class_1309 entity, class_1799 stack, class_811 displayContext, class_4587 matrices,
            class_11659 queue, int light) {
        float[] scale = matrices.scale();
        System.out.printf("render %s %s at scale %.2f %.2f %.2f%n", stack, displayContext, scale[0], scale[1], scale[2]);
    }
}
