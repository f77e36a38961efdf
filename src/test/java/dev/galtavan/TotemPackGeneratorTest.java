package dev.galtavan;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TotemPackGeneratorTest {
    private static final int RED = 0xFFFF0000;
    private static final int GREEN = 0xFF00FF00;
    private static final int BLUE = 0xFF0000FF;

    @TempDir
    Path gameDir;

    private GaltaVanConfig config;
    private Path texture;

    @BeforeEach
    void setUp() {
        System.setProperty("fabric.gameDir", gameDir.toString());
        config = GaltaVanConfig.load(GaltaVanClient.LOGGER);
        config.textureSize = 16;
        texture = pack().resolve("assets/minecraft/textures/item/totem_of_undying.png");
    }

    private static Path pack() {
        return GaltaVanConfig.configDir().resolve("generated_pack");
    }

    private TotemPackGenerator.GenerationResult generate() {
        return TotemPackGenerator.generate(config, GaltaVanClient.LOGGER);
    }

    private BufferedImage texture() throws IOException {
        return ImageIO.read(texture.toFile());
    }

    private JsonObject textureMetadata() throws IOException {
        return JsonParser.parseString(Files.readString(texture.resolveSibling("totem_of_undying.png.mcmeta"))).getAsJsonObject();
    }

    private List<Integer> frameTimes() throws IOException {
        List<Integer> times = new ArrayList<>();
        textureMetadata().getAsJsonObject("animation").getAsJsonArray("frames")
                .forEach(frame -> times.add(frame.getAsJsonObject().get("time").getAsInt()));
        return times;
    }

    @Test
    void stillImageIsFittedIntoATextureSquare() throws IOException {
        // three bands, red, green and blue, in a picture three times as wide as it is high
        BufferedImage bands = new BufferedImage(60, 20, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 20; y++) {
                bands.setRGB(x, y, x < 20 ? RED : x < 40 ? GREEN : BLUE);
            }
        }
        ImageIO.write(bands, "png", GaltaVanConfig.imagesDir().resolve("bands.png").toFile());
        config.image = "bands.png";

        assertTrue(generate().imageGenerated());
        BufferedImage contain = texture();
        assertEquals(16, contain.getWidth());
        assertEquals(16, contain.getHeight());
        assertEquals(RED, contain.getRGB(1, 7));
        assertEquals(BLUE, contain.getRGB(14, 7));
        assertEquals(0, contain.getRGB(8, 1) >>> 24);
        assertTrue(textureMetadata().getAsJsonObject("texture").get("blur").getAsBoolean());
        assertFalse(textureMetadata().has("animation"));

        config.fit = "cover";
        generate();
        assertEquals(GREEN, texture().getRGB(2, 2));
        assertEquals(GREEN, texture().getRGB(13, 13));

        config.fit = "stretch";
        generate();
        assertEquals(RED, texture().getRGB(1, 1));
        assertEquals(BLUE, texture().getRGB(14, 14));

        config.fit = "contain";
        config.background = "#ffffff";
        config.smoothTexture = false;
        generate();
        assertEquals(0xFFFFFFFF, texture().getRGB(8, 1));
        assertFalse(Files.exists(texture.resolveSibling("totem_of_undying.png.mcmeta")));
    }

    @Test
    void gifBecomesAnAnimatedFrameSheet() throws IOException {
        // three 4x4 frames, red, green and blue, shown for 10, 20 and 30 hundredths of a second
        try (InputStream gif = getClass().getResourceAsStream("/three_frames.gif")) {
            Files.copy(gif, GaltaVanConfig.imagesDir().resolve("anim.gif"));
        }
        config.image = "anim.gif";

        generate();
        assertEquals(48, texture().getHeight());
        assertEquals(GREEN, texture().getRGB(8, 24));
        assertEquals(List.of(2, 4, 6), frameTimes());
        assertFalse(textureMetadata().getAsJsonObject("animation").get("interpolate").getAsBoolean());
        assertTrue(textureMetadata().getAsJsonObject("texture").get("blur").getAsBoolean());

        config.maxFrames = 2;
        generate();
        assertEquals(32, texture().getHeight());
        assertEquals(List.of(2, 4), frameTimes());

        // at 5 FPS a frame lasts at least 4 ticks: the first two frames become the second alone
        config.maxFrames = 128;
        config.gifFpsLimit = 5;
        generate();
        assertEquals(List.of(6, 6), frameTimes());
        assertEquals(GREEN, texture().getRGB(8, 8));
        assertEquals(BLUE, texture().getRGB(8, 24));

        config.gifFpsLimit = 60;
        config.useGifTimings = false;
        config.frametimeTicks = 3;
        generate();
        assertEquals(List.of(3, 3, 3), frameTimes());
    }

    @Test
    void soundIsCopiedOnlyWhenItIsOggVorbis() throws IOException {
        config.enabled = false;
        config.customSoundEnabled = true;
        Path sound = GaltaVanConfig.soundsDir().resolve("totem.ogg");
        Files.write(sound, "OggS\0\u0002\u0001vorbis\0data".getBytes(StandardCharsets.ISO_8859_1));
        Path copy = pack().resolve("assets/minecraft/sounds/item/totem/use_totem.ogg");

        assertTrue(generate().soundGenerated());
        assertArrayEquals(Files.readAllBytes(sound), Files.readAllBytes(copy));
        JsonObject packInfo = JsonParser.parseString(Files.readString(pack().resolve("pack.mcmeta"))).getAsJsonObject().getAsJsonObject("pack");
        assertEquals(75, packInfo.get("pack_format").getAsInt());
        assertEquals("Generated Custom Totem resources", packInfo.get("description").getAsString());

        Files.write(sound, "OggS\0\u0002\u0001OpusHead".getBytes(StandardCharsets.ISO_8859_1));
        assertFalse(generate().soundGenerated());
        assertFalse(Files.exists(copy));
    }

    @Test
    void staleOutputIsClearedAndNothingIsLeftWhenNothingIsGenerated() throws IOException {
        Path stale = texture.resolveSibling("old.png");
        Files.createDirectories(stale.getParent());
        Files.writeString(stale, "old");
        Files.writeString(pack().resolve("pack.mcmeta"), "{}");

        assertFalse(generate().anyGenerated());
        try (Stream<Path> left = Files.list(pack())) {
            assertEquals(0, left.count());
        }
    }

    @Test
    void brokenPictureCannotBeLoaded() throws IOException {
        Path broken = GaltaVanConfig.imagesDir().resolve("broken.png");
        Files.writeString(broken, "not a picture");
        assertFalse(TotemPackGenerator.canLoadImage(broken, config, GaltaVanClient.LOGGER));
    }
}
