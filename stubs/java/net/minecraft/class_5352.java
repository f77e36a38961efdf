// Stand-in for Minecraft's ResourcePackSource (intermediary class_5352).
package net.minecraft;

public enum class_5352 {
    field_25348
}
