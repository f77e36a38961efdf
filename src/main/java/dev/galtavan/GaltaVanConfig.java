/*
 * Holds the mod's settings as public fields that Gson maps to and from config.json in the galtavan
 * folder of Fabric's config directory, and resolves the folders and files those settings name.
 * load creates the images, sounds and generated_pack folders and rewrites README.txt. When no
 * config exists, it saves and returns defaults; otherwise it parses the file, runs sanitize and
 * writes the corrected values back. imagePath and soundPath turn the stored strings into files,
 * falling back to the first matching file in their folder, while the set methods store a
 * folder-relative path when they can. backgroundArgb and slotOutlineArgb turn string settings into
 * packed ARGB ints.
 */
package dev.galtavan;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;

@Environment(EnvType.CLIENT)
public final class GaltaVanConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final int DEFAULT_TEXTURE_SIZE = 512;
    /**
     * MAX_TEXTURE_SIZE bounds textureSize, while MAX_TEXTURE_SHEET_HEIGHT bounds textureSize times
     * maxFrames in sanitize.
     */
    private static final int MAX_TEXTURE_SIZE = 2048;
    private static final int MAX_TEXTURE_SHEET_HEIGHT = 16384;

    /**
     * Fields absent from config.json keep these initial values, because Gson builds the object
     * through the implicit no-arg constructor; a key written as null sets the field to null
     * instead.
     */
    public boolean enabled = true;
    public String image = "totem.gif";
    public boolean customSoundEnabled = false;
    public String sound = "totem.ogg";
    public int textureSize = DEFAULT_TEXTURE_SIZE;
    public int maxFrames = 128;
    public int gifFpsLimit = 60;
    public int frametimeTicks = 2;
    public boolean useGifTimings = true;
    public boolean interpolate = false;
    public boolean smoothTexture = true;
    public float handScale = 1.0F;
    public boolean slotOutlineEnabled = true;
    /**
     * sanitize accepts yellow, red, blue or green in any case and stores the name lower-cased;
     * anything else, null included, becomes yellow.
     */
    public String slotOutlineColor = "yellow";
    /**
     * Must be contain, cover or stretch, compared without regard to case.
     */
    public String fit = "contain";
    /**
     * Hex colour read by backgroundArgb, as RRGGBB or AARRGGBB with an optional leading '#'; the
     * default is fully transparent.
     */
    public String background = "#00000000";

    public static Path configDir() {
        return FabricLoader.getInstance().getConfigDir().resolve("galtavan");
    }

    public static Path imagesDir() {
        return configDir().resolve("images");
    }

    public static Path soundsDir() {
        return configDir().resolve("sounds");
    }

    public static GaltaVanConfig load(Logger logger) {
        Path dir = configDir();
        Path configPath = dir.resolve("config.json");
        try {
            // The folders are created on every load, so imagePath, soundPath, the folder command
            // and the pack provider find their directories even on a first run.
            Files.createDirectories(imagesDir());
            Files.createDirectories(soundsDir());
            Files.createDirectories(dir.resolve("generated_pack"));
            try {
                // README.txt is overwritten each time load runs; a failure to write it is only
                // logged, and loading continues.
                writeReadme(dir);
            } catch (IOException exception) {
                logger.warn("Failed to write Custom Totem README", exception);
            }

            // A first run writes the defaults to disk and returns them; if that save throws, the
            // outer catch still returns a default config.
            if (Files.notExists(configPath)) {
                GaltaVanConfig defaults = new GaltaVanConfig();
                defaults.save();
                return defaults;
            }

            try (Reader reader = Files.newBufferedReader(configPath, StandardCharsets.UTF_8)) {
                GaltaVanConfig config = GSON.fromJson(reader, GaltaVanConfig.class);
                // fromJson returns null for an empty config.json, which is then treated like a
                // missing file.
                if (config == null) {
                    config = new GaltaVanConfig();
                }
                config.sanitize(logger);
                // The sanitized values are written back, so out-of-range or unknown entries in
                // config.json are corrected on disk after every load. If that write fails, the loaded
                // values are still used.
                try {
                    config.save();
                } catch (IOException exception) {
                    logger.warn("Failed to save Custom Totem config", exception);
                }
                return config;
            }
        } catch (IOException | JsonSyntaxException exception) {
            // An unreadable file or malformed JSON falls back to sanitized defaults, and nothing
            // is written, so the broken file stays on disk as it was.
            logger.warn("Failed to load Custom Totem config, using defaults", exception);
            GaltaVanConfig fallback = new GaltaVanConfig();
            fallback.sanitize(logger);
            return fallback;
        }
    }

    /**
     * Replaces config.json with this object's current fields, creating the config folder first if
     * needed.
     */
    public void save() throws IOException {
        Path dir = configDir();
        Files.createDirectories(dir);
        try (Writer writer = Files.newBufferedWriter(dir.resolve("config.json"), StandardCharsets.UTF_8)) {
            GSON.toJson(this, writer);
        }
    }

    public Path imagePath() {
        // An absolute path is returned normalized but otherwise as given, without checking that it
        // exists.
        Path configured = Path.of(image);
        if (configured.isAbsolute()) {
            return configured.normalize();
        }

        Path imagesDir = imagesDir();
        Path direct = imagesDir.resolve(configured).normalize();
        if (Files.exists(direct)) {
            return direct;
        }

        // Fall back to the first supported image in the images folder
        try (var stream = Files.list(imagesDir)) {
            // The pick follows Files.list order, which is not sorted, so with several images in
            // the folder the chosen file can differ between file systems.
            return stream.filter(Files::isRegularFile)
                    .filter(GaltaVanConfig::isSupportedImagePath)
                    .findFirst()
                    .orElse(direct);
        } catch (IOException ignored) {
            return direct;
        }
    }

    /**
     * A path inside the images folder is stored relative to it with forward slashes, so
     * <images>/sub/a.png becomes sub/a.png; any other path is stored absolute. This sets enabled
     * but does not call save.
     */
    public void setImagePath(Path path) {
        Path imagesDir = imagesDir().toAbsolutePath().normalize();
        Path absolutePath = path.toAbsolutePath().normalize();
        if (absolutePath.startsWith(imagesDir)) {
            image = imagesDir.relativize(absolutePath).toString().replace('\\', '/');
        } else {
            image = absolutePath.toString();
        }
        enabled = true;
    }

    /**
     * Same lookup as imagePath, using the sounds folder and the .ogg filter.
     */
    public Path soundPath() {
        Path configured = Path.of(sound);
        if (configured.isAbsolute()) {
            return configured.normalize();
        }

        Path soundsDir = soundsDir();
        Path direct = soundsDir.resolve(configured).normalize();
        if (Files.exists(direct)) {
            return direct;
        }

        // Fall back to the first supported sound in the sounds folder
        try (var stream = Files.list(soundsDir)) {
            return stream.filter(Files::isRegularFile)
                    .filter(GaltaVanConfig::isSupportedSoundPath)
                    .findFirst()
                    .orElse(direct);
        } catch (IOException ignored) {
            return direct;
        }
    }

    /**
     * Same storage rule as setImagePath; choosing a sound also turns customSoundEnabled on.
     */
    public void setSoundPath(Path path) {
        Path soundsDir = soundsDir().toAbsolutePath().normalize();
        Path absolutePath = path.toAbsolutePath().normalize();
        if (absolutePath.startsWith(soundsDir)) {
            sound = soundsDir.relativize(absolutePath).toString().replace('\\', '/');
        } else {
            sound = absolutePath.toString();
        }
        customSoundEnabled = true;
    }

    /**
     * Parses background as a hex colour. "#336699" has six digits and gets opaque alpha, giving
     * 0xFF336699, while "80FF0000" keeps its own alpha as 0x80FF0000. Any other length, a null
     * value or invalid hex gives 0, a fully transparent colour.
     */
    public int backgroundArgb() {
        String value = background == null ? "" : background.trim();
        if (value.startsWith("#")) {
            value = value.substring(1);
        }

        try {
            if (value.length() == 6) {
                return 0xff000000 | Integer.parseUnsignedInt(value, 16);
            }
            if (value.length() == 8) {
                // The digits are parsed as a long and then cast, so all eight of them end up as
                // the 32 ARGB bits.
                return (int) Long.parseUnsignedLong(value, 16);
            }
        } catch (NumberFormatException ignored) {
            return 0x00000000;
        }
        return 0x00000000;
    }

    public int slotOutlineArgb() {
        // Needs a non-null slotOutlineColor, which the field default and sanitize provide; unknown
        // names map to the yellow value.
        return switch(slotOutlineColor.toLowerCase(Locale.ROOT)) {
            case "red" -> 0xFFFF4655;
            case "blue" -> 0xFF38A5FF;
            case "green" -> 0xFF43D66E;
            default -> 0xFFFFD43B;
        };
    }

    private void sanitize(Logger logger) {
        if (image == null || image.isBlank()) {
            image = "totem.gif";
        }
        if (sound == null || sound.isBlank()) {
            sound = "totem.ogg";
        }
        // A texture size of 128 is replaced by the default
        if (textureSize == 128) {
            textureSize = DEFAULT_TEXTURE_SIZE;
        }
        // The 128 check has to run before this clamp, and the frame cap below relies on the
        // clamped size.
        textureSize = clamp(textureSize, 16, MAX_TEXTURE_SIZE);
        maxFrames = clamp(maxFrames, 1, 512);
        // Keep the stacked frame sheet within the maximum texture height
        maxFrames = Math.min(maxFrames, Math.max(1, MAX_TEXTURE_SHEET_HEIGHT / textureSize));
        gifFpsLimit = clamp(gifFpsLimit, 5, 60);
        frametimeTicks = clamp(frametimeTicks, 1, 200);
        handScale = clamp(handScale, 0.25f, 3.0f);
        if (!"yellow".equalsIgnoreCase(slotOutlineColor) && !"red".equalsIgnoreCase(slotOutlineColor)
                && !"blue".equalsIgnoreCase(slotOutlineColor) && !"green".equalsIgnoreCase(slotOutlineColor)) {
            logger.warn("Unknown Custom Totem slot outline color '{}', using yellow", slotOutlineColor);
            slotOutlineColor = "yellow";
        } else {
            // Valid colours are stored lower-cased, so "RED" is saved back as "red".
            slotOutlineColor = slotOutlineColor.toLowerCase(Locale.ROOT);
        }
        // Unlike the outline colour, a valid fit keeps its original case, so "Cover" stays
        // "Cover".
        if (!"contain".equalsIgnoreCase(fit) && !"cover".equalsIgnoreCase(fit) && !"stretch".equalsIgnoreCase(fit)) {
            logger.warn("Unknown Custom Totem fit mode '{}', using contain", fit);
            fit = "contain";
        }
    }

    private static void writeReadme(Path dir) throws IOException {
        Path readme = dir.resolve("README.txt");
        Files.writeString(readme, """
                Select your totem image through Mod Menu > Custom Totem > Browse computer.
                The selected image can remain anywhere on your computer. If it is moved or deleted, select it again.
                Select a custom totem pop sound from the Sound tab. Minecraft applies OGG Vorbis audio only.
                MP3, WAV, FLAC, M4A, and AAC can be selected for guidance, then converted online:
                https://www.freeconvert.com/mp3-to-ogg
                The vanilla pop is about 3.42 seconds. Longer custom audio is not trimmed by this mod.

                Optional images library:
                - Put reusable files into images and select them with Saved images.
                - images/totem.gif
                - images/totem.png
                - or the first readable image if config.json points to a missing file

                Optional sounds library:
                - Put reusable .ogg files into sounds and select them from the Sound tab.
                - sounds/totem.ogg is the default manual sound path.

                PNG and GIF can keep transparency. JPG/BMP and similar formats load as opaque images.

                Quality:
                - textureSize controls generated texture detail. 512 is the default high quality value.
                - smoothTexture enables Minecraft texture blur to avoid a pixelated photo look.
                - gifFpsLimit caps generated GIF animation updates from 5 to 60 FPS. 60 keeps the default Minecraft behavior.
                - The in-game totem size does not change when textureSize changes.
                - handScale changes the first-person totem size in hand.
                - slotOutlineEnabled highlights inventory slots containing a totem.
                - slotOutlineColor accepts yellow, red, blue, or green.

                Manual setup:
                1. Put the image into images, or use an absolute path to an existing image.
                2. Set "image" in config.json, for example "my_totem.gif" or "C:/Pictures/my_totem.png".
                3. Keep "enabled": true.
                4. Run /galtavan reload in-game.

                Manual sound setup:
                1. Put a Vorbis .ogg file into sounds, or use an absolute path.
                2. Set "customSoundEnabled": true and "sound": "my_pop.ogg".
                3. Run /galtavan reload in-game.
                """, StandardCharsets.UTF_8);
    }

    /**
     * Matches on the file extension alone, ignoring case; the file contents are not checked.
     */
    public static boolean isSupportedImagePath(Path path) {
        String name = path.getFileName().toString().toLowerCase();
        return name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".bmp");
    }

    public static boolean isSupportedSoundPath(Path path) {
        return path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".ogg");
    }

    /**
     * Values below the range become min and values above it become max, so 0 with range 16..2048
     * becomes 16.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
