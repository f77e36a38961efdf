// Stand-in for Minecraft's HandledScreen (intermediary class_465): a container screen that draws
// each of its slots.
package net.minecraft;

import java.util.List;

public class class_465 extends class_437 {
    private final List<class_1735> slots;

    public class_465(class_2561 title, List<class_1735> slots) {
        super(title);
        this.slots = slots;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_1735 slot : slots) {
            method_2385(context, slot, mouseX, mouseY);
        }
    }

    protected void method_2385(class_332 context, class_1735 slot, int mouseX, int mouseY) {
        context.drawItem(slot.method_7677(), slot.field_7873, slot.field_7872);
    }
}
