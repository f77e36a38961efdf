// Stand-in for Minecraft's ButtonWidget (intermediary class_4185) and its builder.
package net.minecraft;

public class class_4185 extends class_339 {
    private final PressAction action;

    private class_4185(class_2561 message, PressAction action) {
        super(message);
        this.action = action;
    }

    public static Builder method_46430(class_2561 message, PressAction action) {
        return new Builder(new class_4185(message, action));
    }

    @Override
    public void onPress() {
        action.onPress(this);
    }

    public interface PressAction {
        void onPress(class_4185 button);
    }

    public static final class Builder {
        private final class_4185 button;

        private Builder(class_4185 button) {
            this.button = button;
        }

        public Builder method_46434(int x, int y, int width, int height) {
            return this;
        }

        public Builder method_46436(class_7919 tooltip) {
            return this;
        }

        public class_4185 method_46431() {
            return button;
        }
    }
}
