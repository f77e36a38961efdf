// Stand-in for Minecraft's DirectoryResourcePack (intermediary class_3259): only its factory,
// which names the pack's folder.
package net.minecraft;

import java.nio.file.Path;

public final class class_3259 {
    private class_3259() {
    }

    public record class_8619(Path root) {
    }
}
