/*
 * Opens the system open-file dialog through LWJGL's tinyfd bindings for a totem image or sound and
 * returns the chosen path, or null when nothing is chosen. The two public methods differ only in
 * title, start folder, filter patterns and description. chooseFile builds the patterns on the
 * stack and starts in the current file when it exists, otherwise in the library folder.
 */
package dev.galtavan;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

@Environment(EnvType.CLIENT)
public final class NativeFilePicker {
    private NativeFilePicker() {
    }

    public static Path chooseImage(Path currentPath) {
        return chooseFile(
                "Choose Custom Totem Image",
                currentPath,
                GaltaVanConfig.imagesDir(),
                new String[]{"*.png", "*.gif", "*.jpg", "*.jpeg", "*.bmp"},
                "Images (*.png, *.gif, *.jpg, *.jpeg, *.bmp)"
        );
    }

    public static Path chooseSound(Path currentPath) {
        return chooseFile(
                "Choose Custom Totem Pop Sound",
                currentPath,
                GaltaVanConfig.soundsDir(),
                new String[]{"*.ogg", "*.mp3", "*.wav", "*.flac", "*.m4a", "*.aac"},
                "Audio (*.ogg, *.mp3, *.wav, *.flac, *.m4a, *.aac)"
        );
    }

    private static Path chooseFile(String title, Path currentPath, Path libraryPath, String[] extensions, String description) {
        String defaultPath = initialPath(currentPath, libraryPath);
        // The pattern strings are stack memory freed when this block ends, which is after the
        // blocking dialog call returns.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer patterns = stack.mallocPointer(extensions.length);
            for (String extension : extensions) {
                patterns.put(stack.UTF8(extension));
            }
            patterns.flip();
            String selected = TinyFileDialogs.tinyfd_openFileDialog(title, defaultPath, patterns, description, false);
            return selected == null ? null : Path.of(selected);
        }
    }

    private static String initialPath(Path currentPath, Path libraryPath) {
        Path absolute = currentPath.toAbsolutePath().normalize();
        if (Files.isRegularFile(absolute)) {
            return absolute.toString();
        }
        // The trailing separator marks the library path as a folder to open in.
        return libraryPath.toAbsolutePath().normalize() + File.separator;
    }
}
