/*
 * Checks that GeneratedTotemPackProvider passes its pack to the consumer given to method_14453
 * only when the pack folder under a temporary root holds the totem texture or the use_totem sound.
 * It also checks that the offered profile carries PACK_ID, the root folder and a required
 * position.
 */
package dev.galtavan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_3288;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeneratedTotemPackProviderTest {
    @TempDir
    Path packRoot;

    private List<class_3288> offered() {
        List<class_3288> profiles = new ArrayList<>();
        new GeneratedTotemPackProvider(packRoot).method_14453(profiles::add);
        return profiles;
    }

    private void write(String file) throws IOException {
        Files.createDirectories(packRoot.resolve(file).getParent());
        Files.writeString(packRoot.resolve(file), "x");
    }

    @Test
    void offersItsPackOnlyWhenATextureOrSoundExists() throws IOException {
        Files.writeString(packRoot.resolve("pack.mcmeta"), "{}");
        // A pack.mcmeta on its own is not enough, so nothing is offered.
        assertEquals(List.of(), offered());

        write("assets/minecraft/sounds/item/totem/use_totem.ogg");
        class_3288 profile = offered().get(0);
        assertEquals(GeneratedTotemPackProvider.PACK_ID, profile.info().id());
        assertEquals(packRoot, profile.factory().root());
        assertTrue(profile.position().required());

        Files.delete(packRoot.resolve("assets/minecraft/sounds/item/totem/use_totem.ogg"));
        // With the sound deleted first, the texture alone is enough to have exactly one profile
        // offered again.
        write("assets/minecraft/textures/item/totem_of_undying.png");
        assertEquals(1, offered().size());
    }
}
