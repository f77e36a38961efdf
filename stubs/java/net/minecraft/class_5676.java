// Stand-in for Minecraft's CyclingButtonWidget (intermediary class_5676) and its builder: a click
// moves to the next value and tells the callback.
package net.minecraft;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;

public class class_5676<T> extends class_339 {
    private final List<T> values;
    private final Function<T, class_2561> valueToText;
    private final class_2561 optionText;
    private final UpdateCallback<T> callback;
    private T value;

    private class_5676(Builder<T> builder, class_2561 optionText, UpdateCallback<T> callback) {
        super(class_2561.method_43473());
        this.values = builder.values;
        this.valueToText = builder.valueToText;
        this.optionText = optionText;
        this.callback = callback;
        this.value = builder.initial;
        updateMessage();
    }

    public static <T> Builder<T> method_32606(Function<T, class_2561> valueToText, T initial) {
        return new Builder<>(valueToText, initial);
    }

    @Override
    public void onPress() {
        value = values.get((values.indexOf(value) + 1) % values.size());
        updateMessage();
        callback.onValueChange(this, value);
    }

    private void updateMessage() {
        method_25355(class_2561.method_43470(optionText.getString() + ": " + valueToText.apply(value).getString()));
    }

    public interface UpdateCallback<T> {
        void onValueChange(class_5676<T> button, T value);
    }

    public static final class Builder<T> {
        private final Function<T, class_2561> valueToText;
        private final T initial;
        private List<T> values = List.of();

        private Builder(Function<T, class_2561> valueToText, T initial) {
            this.valueToText = valueToText;
            this.initial = initial;
        }

        public Builder<T> method_32620(Collection<T> values) {
            this.values = List.copyOf(values);
            return this;
        }

        public Builder<T> method_32618(Function<T, class_7919> tooltipFactory) {
            return this;
        }

        public class_5676<T> method_32617(int x, int y, int width, int height, class_2561 optionText, UpdateCallback<T> callback) {
            return new class_5676<>(this, optionText, callback);
        }
    }
}
