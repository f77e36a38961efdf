// Stand-in for Minecraft's SharedConstants (intermediary class_155): the game version 1.21.11 and
// its resource pack format.
package net.minecraft;

public final class class_155 {
    private static final GameVersion VERSION = new GameVersion(75);

    private class_155() {
    }

    public static GameVersion method_16673() {
        return VERSION;
    }

    public record GameVersion(int resourcePackFormat) {
        public PackVersion method_70592(class_3264 type) {
            return new PackVersion(resourcePackFormat);
        }
    }

    public record PackVersion(int comp_4416) {
    }
}
