package dev.galtavan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test starts the stand-in loader in a JVM of its own, types lines into it, and reads what comes back. */
class GameEndToEndTest {
    @TempDir
    Path gameDir;

    private Path modDir() {
        return gameDir.resolve("config/galtavan");
    }

    private String play(String... lines) throws IOException, InterruptedException {
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dfabric.gameDir=" + gameDir, "-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.impl.Launcher")
                .redirectErrorStream(true)
                .start();
        try (Writer input = new OutputStreamWriter(game.getOutputStream(), StandardCharsets.UTF_8)) {
            input.write(String.join("\n", lines) + "\nquit\n");
        }
        String output = new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(game.waitFor(60, TimeUnit.SECONDS), output);
        assertEquals(0, game.exitValue(), output);
        return output;
    }

    /** What the game printed for each typed line, in order; element 0 is what it printed on starting. */
    private static String[] answers(String output) {
        return output.split("(?m)^> ");
    }

    private void writeConfig(String json) throws IOException {
        Files.createDirectories(modDir());
        Files.writeString(modDir().resolve("config.json"), json);
    }

    private void writeFile(String path, String content) throws IOException {
        Files.createDirectories(modDir().resolve(path).getParent());
        Files.writeString(modDir().resolve(path), content, StandardCharsets.ISO_8859_1);
    }

    private void writePicture(String name) throws IOException {
        Files.createDirectories(modDir().resolve("images"));
        BufferedImage picture = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        picture.setRGB(1, 1, 0xFFFF0000);
        ImageIO.write(picture, "png", modDir().resolve("images").resolve(name).toFile());
    }

    @Test
    void startCreatesTheConfigFolderAndReloadReportsNothingToLoad() throws Exception {
        String output = play("/galtavan reload", "/galtavan nope");

        for (String folder : new String[] {"images", "sounds", "generated_pack"}) {
            assertTrue(Files.isDirectory(modDir().resolve(folder)), folder);
        }
        assertTrue(Files.readString(modDir().resolve("README.txt")).contains("Optional images library"));
        assertTrue(Files.readString(modDir().resolve("config.json")).contains("\"image\": \"totem.gif\""));
        assertTrue(output.contains("[chat error] No custom totem image or sound could be loaded."), output);
        assertTrue(output.contains("[chat error] Incorrect argument for command: galtavan nope"), output);
        assertFalse(output.contains("galtavan/generated"), output);
    }

    @Test
    void reloadTurnsAPictureIntoTheTotemPack() throws Exception {
        writePicture("mine.png");
        String output = play("/galtavan reload", "/galtavan reload");

        Path pack = modDir().resolve("generated_pack");
        assertTrue(Files.exists(pack.resolve("assets/minecraft/textures/item/totem_of_undying.png")));
        assertTrue(Files.exists(pack.resolve("assets/minecraft/textures/item/totem_of_undying.png.mcmeta")));
        assertTrue(Files.exists(pack.resolve("pack.mcmeta")));
        assertTrue(output.contains("[chat] Custom Totem reloaded."), output);
        // the provider is registered once: each reload lists the pack once
        assertEquals(2, output.split("galtavan/generated \"Custom Totem Generated Pack\"", -1).length - 1, output);
    }

    @Test
    void folderCommandOpensTheImagesFolder() throws Exception {
        String output = play("/galtavan folder");

        assertTrue(output.contains("Opening folder " + modDir().resolve("images")), output);
        assertTrue(output.contains("[chat] Opened Custom Totem images folder."), output);
    }

    @Test
    void inventoryOutlinesTotemSlotsInTheConfiguredColour() throws Exception {
        writeConfig("{\"slotOutlineColor\": \"blue\"}");
        String output = play("inventory");

        assertTrue(output.contains("outline 7,83 size 18x18 colour FF38A5FF"), output);
        assertTrue(output.contains("outline 43,83 size 18x18 colour FF38A5FF"), output);
        assertEquals(2, output.split("outline ", -1).length - 1, output);

        writeConfig("{\"slotOutlineEnabled\": false}");
        assertFalse(play("inventory").contains("outline "));
    }

    @Test
    void handScalesTheTotemInFirstPersonOnly() throws Exception {
        writeConfig("{\"handScale\": 1.5}");
        String output = play("hand");

        assertTrue(output.contains("render minecraft:totem_of_undying FIRST_PERSON_RIGHT_HAND at scale 1.50 1.50 1.50"), output);
        assertTrue(output.contains("render minecraft:totem_of_undying THIRD_PERSON_RIGHT_HAND at scale 1.00 1.00 1.00"), output);
        assertTrue(output.contains("render minecraft:apple FIRST_PERSON_RIGHT_HAND at scale 1.00 1.00 1.00"), output);
        assertTrue(output.contains("render minecraft:apple THIRD_PERSON_RIGHT_HAND at scale 1.00 1.00 1.00"), output);
    }

    @Test
    void visualTabAppliesAPictureAndSavesItsSettings() throws Exception {
        writePicture("mine.png");
        writeFile("images/broken.png", "not a picture");
        Path texture = modDir().resolve("generated_pack/assets/minecraft/textures/item/totem_of_undying.png");

        String[] answers = answers(play("modmenu galtavan", "click Saved images", "click mine.png", "slide Hand size 0.5",
                "slide GIF FPS limit 0", "click Slot outline", "click Color: Yellow", "click Done"));
        assertTrue(answers[2].contains("widget mine.png") && answers[2].contains("widget broken.png"), answers[2]);
        assertTrue(answers[3].contains("text \"Custom texture applied.\""), answers[3]);
        assertTrue(answers[4].contains("widget Hand size: 165%"), answers[4]);
        assertTrue(answers[6].contains("widget [ ] Slot outline"), answers[6]);
        assertTrue(answers[7].contains("widget Color: Red"), answers[7]);
        assertTrue(Files.exists(texture));
        String saved = Files.readString(modDir().resolve("config.json"));
        for (String setting : new String[] {"\"image\": \"mine.png\"", "\"handScale\": 1.65", "\"gifFpsLimit\": 5",
                "\"slotOutlineEnabled\": false", "\"slotOutlineColor\": \"red\""}) {
            assertTrue(saved.contains(setting), setting + " in " + saved);
        }

        answers = answers(play("modmenu galtavan", "click Saved images", "click broken.png"));
        assertTrue(answers[3].contains("text \"Selected image could not be loaded.\""), answers[3]);
        assertEquals(saved, Files.readString(modDir().resolve("config.json")));

        answers = answers(play("modmenu galtavan", "click Use vanilla", "click Done"));
        assertTrue(answers[2].contains("text \"Vanilla texture restored.\""), answers[2]);
        assertFalse(Files.exists(texture));
    }

    @Test
    void soundTabAppliesOggVorbisOnly() throws Exception {
        writeFile("sounds/pop.ogg", "OggS\0\u0002\u0001vorbis\0data");
        writeFile("sounds/opus.ogg", "OggS\0\u0002\u0001OpusHead");
        writeFile("sounds/pop.wav", "RIFF");
        Path sound = modDir().resolve("generated_pack/assets/minecraft/sounds/item/totem/use_totem.ogg");

        String[] answers = answers(play("modmenu galtavan", "click Sound", "click Saved sounds", "click opus.ogg",
                "click Saved sounds", "click pop.ogg", "click Convert audio online...", "click Done"));
        assertTrue(answers[3].contains("widget opus.ogg") && answers[3].contains("widget pop.ogg"), answers[3]);
        assertFalse(answers[3].contains("pop.wav"), answers[3]);
        assertTrue(answers[4].contains("text \"This OGG is not readable Vorbis audio.\""), answers[4]);
        assertTrue(answers[6].contains("text \"Custom pop sound applied.\""), answers[6]);
        assertTrue(answers[7].contains("Opening link https://www.freeconvert.com/mp3-to-ogg"), answers[7]);
        assertTrue(answers[7].contains("text \"Convert to OGG, download it, then choose it here.\""), answers[7]);
        assertEquals(Files.readString(modDir().resolve("sounds/pop.ogg")), Files.readString(sound));

        answers = answers(play("modmenu galtavan", "click Sound", "click Use vanilla sound"));
        assertTrue(answers[3].contains("text \"Vanilla pop sound restored.\""), answers[3]);
        assertFalse(Files.exists(sound));
    }

    @Test
    void librariesPageThroughSavedFiles() throws Exception {
        for (int index = 1; index <= 8; index++) {
            writeFile("images/picture" + index + ".png", "");
        }

        String[] answers = answers(play("modmenu galtavan", "click Saved images", "click Next", "click Next", "click Back",
                "click Sound", "click Saved sounds"));
        assertTrue(answers[2].contains("text \"Page 1 / 2\"") && answers[2].contains("widget Prev (inactive)"), answers[2]);
        assertTrue(answers[2].contains("widget picture7.png") && !answers[2].contains("picture8"), answers[2]);
        assertTrue(answers[3].contains("text \"Page 2 / 2\"") && answers[3].contains("widget Next (inactive)"), answers[3]);
        assertTrue(answers[3].contains("widget picture8.png") && answers[3].contains("widget Prev\n"), answers[3]);
        assertTrue(answers[4].contains("\"Next\" is inactive."), answers[4]);
        assertTrue(answers[5].contains("widget Browse computer..."), answers[5]);
        assertTrue(answers[7].contains("text \"The optional saved-sounds library is empty.\""), answers[7]);
    }
}
