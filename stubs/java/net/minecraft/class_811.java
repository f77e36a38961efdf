// Stand-in for Minecraft's ItemDisplayContext (intermediary class_811).
package net.minecraft;

public enum class_811 {
    FIRST_PERSON_RIGHT_HAND,
    THIRD_PERSON_RIGHT_HAND;

    public boolean method_29998() {
        return this == FIRST_PERSON_RIGHT_HAND;
    }
}
