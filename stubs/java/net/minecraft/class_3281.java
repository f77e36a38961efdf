// Stand-in for Minecraft's ResourcePackCompatibility (intermediary class_3281).
package net.minecraft;

public enum class_3281 {
    field_14224
}
