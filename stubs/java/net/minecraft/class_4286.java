// Stand-in for Minecraft's CheckboxWidget (intermediary class_4286) and its builder: a click
// toggles it and tells its callback.
package net.minecraft;

public class class_4286 extends class_339 {
    private boolean checked;
    private Callback callback = (checkbox, checked) -> { };

    private class_4286(class_2561 message) {
        super(message);
    }

    public static Builder method_54787(class_2561 message, class_327 textRenderer) {
        return new Builder(new class_4286(message));
    }

    @Override
    public void onPress() {
        checked = !checked;
        callback.onValueChange(this, checked);
    }

    @Override
    public String describe() {
        return (checked ? "[x] " : "[ ] ") + super.describe();
    }

    public interface Callback {
        void onValueChange(class_4286 checkbox, boolean checked);
    }

    public static final class Builder {
        private final class_4286 checkbox;

        private Builder(class_4286 checkbox) {
            this.checkbox = checkbox;
        }

        public Builder method_54789(int x, int y) {
            return this;
        }

        public Builder method_54794(boolean checked) {
            checkbox.checked = checked;
            return this;
        }

        public Builder method_54793(class_7919 tooltip) {
            return this;
        }

        public Builder method_54791(Callback callback) {
            checkbox.callback = callback;
            return this;
        }

        public class_4286 method_54788() {
            return checkbox;
        }
    }
}
