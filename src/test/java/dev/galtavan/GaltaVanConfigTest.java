/*
 * Tests how GaltaVanConfig loads, corrects and writes back config.json, parses background colours,
 * falls back to files it finds and stores a chosen image path. Before each test, the
 * fabric.gameDir system property points at a fresh temporary folder, which
 * FabricLoader.getConfigDir reads as the game folder, so every config path resolves inside that
 * folder.
 */
package dev.galtavan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GaltaVanConfigTest {
    @TempDir
    Path gameDir;

    @BeforeEach
    void useGameDir() {
        // System properties are shared by the whole JVM, so the property is set again before every
        // test to point at that test's own temporary folder.
        System.setProperty("fabric.gameDir", gameDir.toString());
    }

    private static GaltaVanConfig load() {
        return GaltaVanConfig.load(GaltaVanClient.LOGGER);
    }

    private static Path configFile() {
        return GaltaVanConfig.configDir().resolve("config.json");
    }

    private static void writeConfig(String json) throws IOException {
        Files.createDirectories(GaltaVanConfig.configDir());
        Files.writeString(configFile(), json);
    }

    @Test
    void missingEmptyOrInvalidConfigGivesDefaults() throws IOException {
        // With no config file, load returns defaults and also creates the images, sounds and
        // generated_pack folders, a README that mentions the reload command, and a config.json
        // that holds the defaults.
        assertEquals(512, load().textureSize);
        assertTrue(Files.isDirectory(GaltaVanConfig.imagesDir()));
        assertTrue(Files.isDirectory(GaltaVanConfig.soundsDir()));
        assertTrue(Files.isDirectory(GaltaVanConfig.configDir().resolve("generated_pack")));
        assertTrue(Files.readString(GaltaVanConfig.configDir().resolve("README.txt")).contains("/galtavan reload"));
        assertEquals("totem.gif", new Gson().fromJson(Files.readString(configFile()), GaltaVanConfig.class).image);

        // An empty file also gives defaults, and load overwrites it with them, as the "fit" key
        // now on disk shows.
        writeConfig("");
        assertEquals("yellow", load().slotOutlineColor);
        assertTrue(Files.readString(configFile()).contains("\"fit\": \"contain\""));

        // Malformed JSON gives defaults too, but the file is left exactly as the user wrote it.
        writeConfig("{ not json");
        assertEquals(60, load().gifFpsLimit);
        assertEquals("{ not json", Files.readString(configFile()));
    }

    @Test
    void loadCorrectsValuesAndWritesThemBack() throws IOException {
        writeConfig("""
                {"textureSize": 5000, "maxFrames": 900, "gifFpsLimit": 100, "frametimeTicks": 0, "handScale": 9,
                 "slotOutlineColor": "purple", "fit": "zoom", "image": " ", "sound": ""}""");
        GaltaVanConfig config = load();
        // Upper bounds: textureSize 5000 becomes 2048.
        assertEquals(2048, config.textureSize);
        // the frame sheet stays within 16384 pixels: 8 frames of 2048
        assertEquals(8, config.maxFrames);
        // gifFpsLimit 100 is capped at 60, frametimeTicks 0 is raised to 1, and handScale 9 is
        // capped at 3; an unknown colour or fit falls back to yellow or contain, and blank image
        // and sound names fall back to totem.gif and totem.ogg.
        assertEquals(60, config.gifFpsLimit);
        assertEquals(1, config.frametimeTicks);
        assertEquals(3.0F, config.handScale);
        assertEquals("yellow", config.slotOutlineColor);
        assertEquals("contain", config.fit);
        assertEquals("totem.gif", config.image);
        assertEquals("totem.ogg", config.sound);
        // The corrected values, not the ones typed, are what ends up in the file.
        GaltaVanConfig onDisk = new Gson().fromJson(Files.readString(configFile()), GaltaVanConfig.class);
        assertEquals(2048, onDisk.textureSize);
        assertEquals(8, onDisk.maxFrames);
        assertEquals("yellow", onDisk.slotOutlineColor);

        writeConfig("""
                {"textureSize": 128, "maxFrames": 0, "gifFpsLimit": 1, "handScale": 0.1, "slotOutlineColor": "RED", "fit": "Cover"}""");
        config = load();
        // Lower bounds: 128 becomes 512, maxFrames 0 becomes 1, gifFpsLimit 1 becomes 5 and
        // handScale 0.1 becomes 0.25; "RED" is stored lowercased, while "Cover" keeps the case it
        // was typed in.
        assertEquals(512, config.textureSize);
        assertEquals(1, config.maxFrames);
        assertEquals(5, config.gifFpsLimit);
        assertEquals(0.25F, config.handScale);
        assertEquals("red", config.slotOutlineColor);
        assertEquals(0xFFFF4655, config.slotOutlineArgb());
        assertEquals("Cover", config.fit);
    }

    @Test
    void loadKeepsTheReadValuesWhenWritingThemBackFails() throws Exception {
        writeConfig("{\"handScale\": 1.5}");
        Path readme = GaltaVanConfig.configDir().resolve("README.txt");
        Files.writeString(readme, "");
        // the tests run as root, so immutable files, not read-only ones, make the writes fail
        chattr("+i", readme);
        try {
            // The value read from the file is still returned, even though writing config.json and
            // the README both fail.
            assertEquals(1.5F, load().handScale);
        } finally {
            // The flag is cleared in finally so that the temporary folder can still be deleted
            // after the test.
            chattr("-i", readme);
        }
    }

    /**
     * The exit code must be 0, so this test needs the Linux chattr tool and the right to set the
     * immutable flag on both files.
     */
    private static void chattr(String flag, Path readme) throws Exception {
        assertEquals(0, new ProcessBuilder("chattr", flag, configFile().toString(), readme.toString())
                .inheritIO().start().waitFor());
    }

    @Test
    void backgroundReadsSixOrEightHexDigits() {
        // A six-digit colour gets an opaque FF alpha, spaces around the text are trimmed and eight
        // digits are read as ARGB, while non-hex text or a three-digit colour gives 0.
        GaltaVanConfig config = new GaltaVanConfig();
        config.background = "#ff0000";
        assertEquals(0xFFFF0000, config.backgroundArgb());
        config.background = " 80112233 ";
        assertEquals(0x80112233, config.backgroundArgb());
        config.background = "#zzzzzz";
        assertEquals(0, config.backgroundArgb());
        config.background = "#fff";
        assertEquals(0, config.backgroundArgb());
    }

    @Test
    void missingImageOrSoundFallsBackToTheFirstSupportedFile() throws IOException {
        GaltaVanConfig config = load();
        // With nothing in the images folder, the path of the configured totem.gif is still
        // returned.
        assertEquals(GaltaVanConfig.imagesDir().resolve("totem.gif"), config.imagePath());
        Files.writeString(GaltaVanConfig.imagesDir().resolve("notes.txt"), "x");
        Files.writeString(GaltaVanConfig.imagesDir().resolve("mine.PNG"), "x");
        Files.writeString(GaltaVanConfig.soundsDir().resolve("pop.wav"), "x");
        Files.writeString(GaltaVanConfig.soundsDir().resolve("pop.ogg"), "x");
        // Once files exist but totem.gif does not, the .txt file is skipped and mine.PNG is
        // picked, so the extension check ignores case; for sounds, pop.ogg is picked over pop.wav.
        assertEquals(GaltaVanConfig.imagesDir().resolve("mine.PNG"), config.imagePath());
        assertEquals(GaltaVanConfig.soundsDir().resolve("pop.ogg"), config.soundPath());
    }

    @Test
    void chosenImageIsStoredRelativeInsideTheImagesFolderAndAbsoluteOutside() {
        GaltaVanConfig config = new GaltaVanConfig();
        config.enabled = false;
        // A file inside the images folder is stored relative to that folder, and choosing any
        // image turns the mod back on; a file outside it is stored as a normalized absolute path,
        // with ".." resolved.
        config.setImagePath(GaltaVanConfig.imagesDir().resolve("sub/a.png"));
        assertEquals("sub/a.png", config.image);
        assertTrue(config.enabled);
        Path outside = gameDir.resolve("pictures/../elsewhere/b.png");
        config.setImagePath(outside);
        assertEquals(gameDir.resolve("elsewhere/b.png").toString(), config.image);
    }
}
