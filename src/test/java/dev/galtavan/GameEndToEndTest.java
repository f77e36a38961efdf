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

    private void writeConfig(String json) throws IOException {
        Files.createDirectories(modDir());
        Files.writeString(modDir().resolve("config.json"), json);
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
}
