// Stand-in for Minecraft's Item (intermediary class_1792): an id.
package net.minecraft;

public final class class_1792 {
    private final String id;

    public class_1792(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
