/*
 * Connects the mod to the Fabric client. At start-up it builds a GeneratedTotemPackProvider on the
 * config folder's generated_pack directory, runs reloadGeneratedPack once and registers the
 * /galtavan command. reloadGeneratedPack reads GaltaVanConfig and copies the hand-scale and
 * slot-outline values into static fields, which it exposes through static getters. It then
 * regenerates the pack with TotemPackGenerator and adds the provider to the resource pack
 * manager's provider set if it is not already there. The reload subcommand runs the same path and
 * also triggers a resource reload.
 */
package dev.galtavan;

import dev.galtavan.mixin.MinecraftClientAccessor;
import dev.galtavan.mixin.ResourcePackManagerAccessor;

import java.util.LinkedHashSet;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3283;
import net.minecraft.class_3285;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public final class GaltaVanClient implements ClientModInitializer {
    public static final String MOD_ID = "galtavan";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Set in onInitializeClient; getInstance returns null until that has run.
     */
    private static GaltaVanClient instance;
    /**
     * These mirror config values and are refreshed by each reloadGeneratedPack call, so the
     * initial values only apply until the first call.
     */
    private static float handScale = 1.0F;
    private static boolean slotOutlineEnabled = true;
    /**
     * Same ARGB value that GaltaVanConfig.slotOutlineArgb returns for yellow.
     */
    private static int slotOutlineColor = 0xFFFFD43B;

    private GeneratedTotemPackProvider provider;

    @Override
    public void onInitializeClient() {
        instance = this;
        // The provider serves files from the generated_pack folder that GaltaVanConfig.load
        // creates.
        provider = new GeneratedTotemPackProvider(GaltaVanConfig.configDir().resolve("generated_pack"));
        // The start-up load passes false, so client.method_1521 is skipped here; only the reload
        // command passes true.
        reloadGeneratedPack(false);
        registerCommands();
    }

    public static GaltaVanClient getInstance() {
        return instance;
    }

    public static float getHandScale() {
        return handScale;
    }

    public static void setHandScale(float handScale) {
        // Clamped to 0.25..3.0, the same range GaltaVanConfig.sanitize uses: 5.0 becomes 3.0 and
        // 0.1 becomes 0.25.
        GaltaVanClient.handScale = Math.max(0.25f, Math.min(3.0f, handScale));
    }

    public static boolean isSlotOutlineEnabled() {
        return slotOutlineEnabled;
    }

    public static int getSlotOutlineColor() {
        return slotOutlineColor;
    }

    public static void setSlotOutlineSettings(boolean enabled, int color) {
        slotOutlineEnabled = enabled;
        slotOutlineColor = color;
    }

    private void registerCommands() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                ClientCommandManager.literal(MOD_ID)
                        .then(ClientCommandManager.literal("reload").executes(ctx -> {
                            TotemPackGenerator.GenerationResult result = reloadGeneratedPack(true);
                            if (result.anyGenerated()) {
                                ctx.getSource().sendFeedback(class_2561.method_43470("Custom Totem reloaded."));
                            } else {
                                ctx.getSource().sendError(class_2561.method_43470("No custom totem image or sound could be loaded."));
                            }
                            // The command result is 1 when anyGenerated is true and 0 otherwise,
                            // in step with the message sent above.
                            return result.anyGenerated() ? 1 : 0;
                        }))
                        .then(ClientCommandManager.literal("folder").executes(ctx -> {
                            class_156.method_668().method_60932(GaltaVanConfig.imagesDir());
                            ctx.getSource().sendFeedback(class_2561.method_43470("Opened Custom Totem images folder."));
                            return 1;
                        }))
        ));
    }

    public TotemPackGenerator.GenerationResult reloadGeneratedPack(boolean reloadResources) {
        // Each call rereads config.json from disk, so edits made outside the game take effect on
        // the next reload.
        GaltaVanConfig config = GaltaVanConfig.load(LOGGER);
        setHandScale(config.handScale);
        setSlotOutlineSettings(config.slotOutlineEnabled, config.slotOutlineArgb());
        TotemPackGenerator.GenerationResult result = TotemPackGenerator.generate(config, LOGGER);
        class_310 client = class_310.method_1551();
        class_3283 manager = ((MinecraftClientAccessor) client).galtavan$getResourcePackManager();
        ResourcePackManagerAccessor accessor = (ResourcePackManagerAccessor) manager;

        // Register the generated pack provider only once
        Set<class_3285> providers = accessor.galtavan$getProviders();
        if (!providers.contains(provider)) {
            // A new LinkedHashSet is built from the current providers and installed through the
            // setter, keeping their order with this provider last. Because every call checks for
            // the same provider object, later reloads leave the set as it is.
            Set<class_3285> replacement = new LinkedHashSet<>(providers);
            replacement.add(provider);
            accessor.galtavan$setProviders(replacement);
        }

        // Runs after the provider set is updated, so on the first call method_14445 already works
        // with the generated pack provider in place.
        manager.method_14445();
        if (reloadResources) {
            client.method_1521();
        }
        return result;
    }
}
