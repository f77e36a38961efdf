// Stand-in for Minecraft's ClickableWidget (intermediary class_339): a message and an active flag;
// positions and tooltips are not kept, since the stand-in draws widgets as their messages.
package net.minecraft;

public abstract class class_339 {
    public boolean field_22763 = true;
    private class_2561 message;

    protected class_339(class_2561 message) {
        this.message = message;
    }

    public class_2561 getMessage() {
        return message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public void method_47400(class_7919 tooltip) {
    }

    /** What a click on the widget does. */
    public void onPress() {
    }

    /** The widget as the stand-in draws it. */
    public String describe() {
        return message.getString();
    }
}
