/*
 * Offers a single resource pack profile built from packRoot, a folder expected to hold a
 * replacement totem texture and pop sound. On each call, method_14453 looks for either file and
 * offers nothing when both are missing, so an empty folder adds no pack. Otherwise it wraps
 * packRoot in a class_3259.class_8619, builds the profile under PACK_ID with its title and
 * metadata, and passes it to the consumer.
 */
package dev.galtavan;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_3259;
import net.minecraft.class_3281;
import net.minecraft.class_3285;
import net.minecraft.class_3288;
import net.minecraft.class_5352;
import net.minecraft.class_7699;
import net.minecraft.class_9224;
import net.minecraft.class_9225;

@Environment(EnvType.CLIENT)
public final class GeneratedTotemPackProvider implements class_3285 {
    public static final String PACK_ID = "galtavan/generated";

    private final Path packRoot;

    public GeneratedTotemPackProvider(Path packRoot) {
        this.packRoot = packRoot;
    }

    @Override
    public void method_14453(Consumer<class_3288> profileConsumer) {
        Path texture = this.packRoot.resolve("assets/minecraft/textures/item/totem_of_undying.png");
        Path sound = this.packRoot.resolve("assets/minecraft/sounds/item/totem/use_totem.ogg");
        // Either file alone is enough, and the check runs on every call, so the pack appears once
        // one of them exists.
        if (Files.notExists(texture) && Files.notExists(sound)) {
            return;
        }

        class_9224 info = new class_9224(PACK_ID, class_2561.method_43470("Custom Totem Generated Pack"), class_5352.field_25348, Optional.empty());
        class_3288.class_7679 metadata = new class_3288.class_7679(
                class_2561.method_43470("Generated Custom Totem visual and sound resources"),
                class_3281.field_14224,
                class_7699.method_45397(),
                List.of()
        );
        class_9225 position = new class_9225(true, class_3288.class_3289.field_14280, true);
        class_3288 profile = new class_3288(info, new class_3259.class_8619(this.packRoot), metadata, position);
        profileConsumer.accept(profile);
    }
}
