// Stand-in for Minecraft's Text (intermediary class_2561): a plain string.
package net.minecraft;

public final class class_2561 {
    private final String string;

    private class_2561(String string) {
        this.string = string;
    }

    public static class_2561 method_43470(String string) {
        return new class_2561(string);
    }

    public static class_2561 method_43473() {
        return new class_2561("");
    }

    public String getString() {
        return string;
    }

    /** Styling only colours text in the game's renderer; the stand-in draws plain text. */
    public class_2561 method_27692(class_124 formatting) {
        return this;
    }
}
