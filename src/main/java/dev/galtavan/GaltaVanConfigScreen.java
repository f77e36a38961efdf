/*
 * Builds a two-tab client settings screen for the custom totem: a Visual tab for the image, scale,
 * GIF frame limit and slot outline, and a Sound tab for the activation sound. Files chosen in the
 * native picker or in the saved-library screens go through selectImage or selectSound. Those
 * methods validate the file, store its path, save the config and trigger a resource reload, whose
 * result becomes that tab's status line. The screen holds one config object, and
 * reloadClientResources replaces it with a fresh copy from disk, so a change must be saved before
 * any reload. Outline and scale changes are pushed live through applyVisualSettings, and closing
 * saves the config and returns to the parent screen.
 */
package dev.galtavan;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_4286;
import net.minecraft.class_437;
import net.minecraft.class_5676;
import net.minecraft.class_7919;

@Environment(EnvType.CLIENT)
public final class GaltaVanConfigScreen extends class_437 {
    /**
     * Decides which control set method_25426 builds and which header method_25394 draws. Because
     * it is a field, it survives the screen being rebuilt.
     */
    private enum SettingsTab {
        VISUAL,
        SOUND
    }

    /**
     * The Color button cycles through these values in this order, and colorText gives each its
     * label and style.
     */
    private static final List<String> OUTLINE_COLORS = List.of("yellow", "red", "blue", "green");
    /**
     * Opened in the system browser by the Convert audio button, since the Sound tab only accepts
     * OGG files.
     */
    private static final URI SOUND_CONVERTER_URI = URI.create("https://www.freeconvert.com/mp3-to-ogg");

    private final class_437 parent;
    /**
     * Not final, because reloadClientResources swaps it for a copy freshly loaded from disk after
     * each reload. Widgets built earlier were handed the object that was current when they were
     * created.
     */
    private GaltaVanConfig config;
    private SettingsTab activeTab = SettingsTab.VISUAL;
    /**
     * One status message per tab. An empty text makes the header show the tab's default info line
     * instead, and because these are screen fields a message survives tab switches and rebuilds.
     */
    private class_2561 visualStatus = class_2561.method_43473();
    private int visualStatusColor = 0xA0A0A0;
    private class_2561 soundStatus = class_2561.method_43473();
    private int soundStatusColor = 0xA0A0A0;

    /**
     * Position of the Color cycle button, recorded in initVisualControls so that
     * renderVisualHeader can paint a colour swatch inside it. Both stay 0 until the Visual tab has
     * been built.
     */
    private int outlineColorButtonX;
    private int outlineColorButtonY;

    public GaltaVanConfigScreen(class_437 parent) {
        super(class_2561.method_43470("Custom Totem"));
        this.parent = parent;
        this.config = GaltaVanConfig.load(GaltaVanClient.LOGGER);
    }

    @Override
    protected void method_25426() {
        // Centres a panel up to 360 px wide, split into two tabs with an 8 px gap. At width 854:
        // panelWidth 360, left 247, tabWidth 176. At width 300: panelWidth 260, left 20, tabWidth
        // 126.
        int panelWidth = Math.min(360, this.field_22789 - 40);
        int left = (this.field_22789 - panelWidth) / 2;
        int tabWidth = (panelWidth - 8) / 2;

        class_4185 visualTab = this.method_37063(
            class_4185.method_46430(class_2561.method_43470("Visual"), button -> switchTab(SettingsTab.VISUAL))
                .method_46434(left, 26, tabWidth, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43470("Configure the custom totem image and inventory visibility.")))
                .method_46431()
        );
        // Deactivating the button of the tab already shown makes it read as selected and keeps it
        // from calling switchTab again.
        visualTab.field_22763 = activeTab != SettingsTab.VISUAL;

        class_4185 soundTab = this.method_37063(
            class_4185.method_46430(class_2561.method_43470("Sound"), button -> switchTab(SettingsTab.SOUND))
                .method_46434(left + tabWidth + 8, 26, tabWidth, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43470("Configure the totem activation pop sound.")))
                .method_46431()
        );
        soundTab.field_22763 = activeTab != SettingsTab.SOUND;

        // Only the active tab's controls exist at a time, and switchTab rebuilds the whole screen
        // to swap them.
        if (activeTab == SettingsTab.VISUAL) {
            initVisualControls(left, panelWidth, tabWidth);
        } else {
            initSoundControls(left, panelWidth, tabWidth);
        }

        // Done sits 24 px above the bottom edge but never above y 232, so it cannot overlap the
        // Visual rows. A height of 240 gives 232, and a height of 480 gives 456.
        this.method_37063(
            class_4185.method_46430(class_2561.method_43470("Done"), button -> method_25419())
                .method_46434(left + panelWidth / 2 - 75, Math.max(232, this.field_22790 - 24), 150, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43470("Save settings and return to Mod Menu.")))
                .method_46431()
        );
    }

    private void initVisualControls(int left, int panelWidth, int tabWidth) {
        // Rows are spaced 22 px apart, at y 96, 118, 140, 162, 184 and 206. The last row ends at
        // 226, just above the lowest Done position of 232.
        int y = 96;
        this.method_37063(
            class_4185.method_46430(class_2561.method_43470("Browse computer..."), button -> chooseImage())
                .method_46434(left, y, panelWidth, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43470("Select a PNG, GIF, JPG, JPEG, or BMP from any folder.")))
                .method_46431()
        );
        y += 22;

        this.method_37063(
            class_4185.method_46430(class_2561.method_43470("Saved images"), button -> openImageLibrary())
                .method_46434(left, y, tabWidth, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43470("Choose an image already stored in the optional library.")))
                .method_46431()
        );

        // Passes the library folder to the operating system's opener. The screen's state does not
        // change.
        this.method_37063(
            class_4185.method_46430(class_2561.method_43470("Open folder"), button ->
                    class_156.method_668().method_60932(GaltaVanConfig.imagesDir()))
                .method_46434(left + tabWidth + 8, y, tabWidth, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43470("Open the optional saved-images folder.")))
                .method_46431()
        );
        y += 22;

        // Both sliders receive the current config object and write their values into it. The
        // values reach disk on the next save.
        this.method_37063(new TotemScaleSliderWidget(left, y, panelWidth, 20, config));
        y += 22;

        this.method_37063(new GifFpsLimitSliderWidget(left, y, panelWidth, 20, config));
        y += 22;

        // Toggling the checkbox changes the config and applies the outline at once through
        // applyVisualSettings. It is saved only on close or on a later save-and-reload.
        class_4286 outline = class_4286.method_54787(class_2561.method_43470("Slot outline"), this.field_22793)
            .method_54789(left, y + 2)
            .method_54794(config.slotOutlineEnabled)
            .method_54793(class_7919.method_47407(class_2561.method_43470("Highlight inventory slots containing a Totem of Undying.")))
            .method_54791((checkbox, value) -> {
                config.slotOutlineEnabled = value;
                applyVisualSettings();
            })
            .method_54788();
        this.method_37063(outline);

        // Recorded before the button is built so that the swatch drawn in renderVisualHeader lines
        // up with it.
        outlineColorButtonX = left + tabWidth + 8;
        outlineColorButtonY = y;
        this.method_37063(
            class_5676.method_32606(GaltaVanConfigScreen::colorText, config.slotOutlineColor)
                .method_32620(OUTLINE_COLORS)
                .method_32618(color -> class_7919.method_47407(class_2561.method_43470("Color used around slots containing a totem.")))
                .method_32617(outlineColorButtonX, y, tabWidth, 20, class_2561.method_43470("Color"), (button, value) -> {
                    config.slotOutlineColor = value;
                    applyVisualSettings();
                })
        );
        y += 22;

        // Reload visual turns the custom texture back on, since saveVisualAndReload sets enabled
        // before saving.
        this.method_37063(
            class_4185.method_46430(class_2561.method_43470("Reload visual"), button -> saveVisualAndReload())
                .method_46434(left, y, tabWidth, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43470("Regenerate the custom texture and reload resources.")))
                .method_46431()
        );
        // Use vanilla only clears the enabled flag, so the stored image path stays in place for a
        // later reload.
        this.method_37063(
            class_4185.method_46430(class_2561.method_43470("Use vanilla"), button -> resetVisualToVanilla())
                .method_46434(left + tabWidth + 8, y, tabWidth, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43470("Disable the custom texture without deleting its path.")))
                .method_46431()
        );
    }

    private void initSoundControls(int left, int panelWidth, int tabWidth) {
        // Sound rows start lower than the Visual rows, at y 110, 132, 154 and 176, leaving room
        // for the two fixed warning lines in renderSoundHeader.
        int y = 110;
        this.method_37063(
            class_4185.method_46430(class_2561.method_43470("Choose audio..."), button -> chooseSound())
                .method_46434(left, y, panelWidth, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43470(
                    "Select OGG directly, or choose another audio file to get conversion guidance."
                )))
                .method_46431()
        );
        y += 22;

        this.method_37063(
            class_4185.method_46430(class_2561.method_43470("Convert audio online..."), button -> openSoundConverter())
                .method_46434(left, y, panelWidth, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43470(
                    "Open FreeConvert to convert MP3, WAV, FLAC, M4A, or AAC into OGG."
                )))
                .method_46431()
        );
        y += 22;

        this.method_37063(
            class_4185.method_46430(class_2561.method_43470("Saved sounds"), button -> openSoundLibrary())
                .method_46434(left, y, tabWidth, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43470("Choose an OGG Vorbis file already stored in the optional library.")))
                .method_46431()
        );
        this.method_37063(
            class_4185.method_46430(class_2561.method_43470("Open folder"), button ->
                    class_156.method_668().method_60932(GaltaVanConfig.soundsDir()))
                .method_46434(left + tabWidth + 8, y, tabWidth, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43470("Open the optional saved-sounds folder.")))
                .method_46431()
        );
        y += 22;

        this.method_37063(
            class_4185.method_46430(class_2561.method_43470("Reload sound"), button -> saveSoundAndReload())
                .method_46434(left, y, tabWidth, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43470("Reload the selected activation sound.")))
                .method_46431()
        );
        this.method_37063(
            class_4185.method_46430(class_2561.method_43470("Use vanilla sound"), button -> resetSoundToVanilla())
                .method_46434(left + tabWidth + 8, y, tabWidth, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43470("Restore Minecraft's original totem pop sound.")))
                .method_46431()
        );
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        super.method_25394(graphics, mouseX, mouseY, delta);
        // Uses the same formula as method_25426, so the header text lines up with the widgets.
        int panelWidth = Math.min(360, this.field_22789 - 40);
        int left = (this.field_22789 - panelWidth) / 2;

        graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 10, 0xFFFFFF);
        if (activeTab == SettingsTab.VISUAL) {
            renderVisualHeader(graphics, left, panelWidth);
        } else {
            renderSoundHeader(graphics, left, panelWidth);
        }
    }

    private void renderVisualHeader(class_332 graphics, int left, int panelWidth) {
        // Checked on every frame, so a file deleted or restored while the screen is open changes
        // the colours at once.
        boolean imageExists = Files.isRegularFile(config.imagePath());
        String mode = config.enabled ? "Custom texture enabled" : "Vanilla texture enabled";
        // Three cases: enabled with the file present is green, enabled with the file missing is
        // red, and the vanilla texture is yellow whether or not the file exists.
        int modeColor = config.enabled && imageExists ? 0x55FF55 : config.enabled ? 0xFF7777 : 0xFFD166;
        graphics.method_27535(this.field_22793, class_2561.method_43470(mode), left, 54, modeColor);
        // The path is drawn in red only when the custom texture is enabled and its file is
        // missing.
        drawTrimmedPath(graphics, left, 68, panelWidth, "Image: ", config.imagePath(), imageExists || !config.enabled);

        // With no status message, this line shows the texture size and GIF frame limit. A status
        // message replaces that line until the screen is reopened.
        if (visualStatus.getString().isEmpty()) {
            graphics.method_27535(this.field_22793,
                class_2561.method_43470("Quality: " + config.textureSize + "px | GIF FPS: " + config.gifFpsLimit),
                left,
                82,
                0xA0A0A0
            );
        } else {
            graphics.method_27535(this.field_22793, visualStatus, left, 82, visualStatusColor);
        }

        // A 7×8 px swatch inside the Color button shows the outline colour, or grey when the
        // outline is off.
        int swatchColor = config.slotOutlineEnabled ? config.slotOutlineArgb() : 0xFF666666;
        graphics.method_25294(
            outlineColorButtonX + 6,
            outlineColorButtonY + 6,
            outlineColorButtonX + 13,
            outlineColorButtonY + 14,
            swatchColor
        );
    }

    private void renderSoundHeader(class_332 graphics, int left, int panelWidth) {
        boolean soundExists = Files.isRegularFile(config.soundPath());
        graphics.method_27535(this.field_22793, class_2561.method_43470("Minecraft applies OGG Vorbis sounds only."), left, 52, 0xFF7777);
        graphics.method_27535(this.field_22793, class_2561.method_43470("MP3/WAV/FLAC/M4A/AAC: convert online below."), left, 65, 0xFF7777);

        // With the custom sound off, the stored path is still shown, but labelled as only
        // selected.
        String prefix = config.customSoundEnabled ? "Sound: " : "Vanilla sound; selected: ";
        drawTrimmedPath(graphics, left, 79, panelWidth, prefix, config.soundPath(), soundExists || !config.customSoundEnabled);

        if (soundStatus.getString().isEmpty()) {
            graphics.method_27535(this.field_22793,
                class_2561.method_43470("Vanilla length: 3.42 s. Longer audio is not trimmed."),
                left,
                93,
                0xA0A0A0);
        } else {
            graphics.method_27535(this.field_22793, soundStatus, left, 93, soundStatusColor);
        }
    }

    private void drawTrimmedPath(
        class_332 graphics,
        int x,
        int y,
        int panelWidth,
        String prefix,
        Path path,
        boolean valid
    ) {
        // Sets the path's width budget to the panel width minus the width of the prefix. For a 360
        // px panel and a 40 px prefix, the path is cut to fit 320 px.
        int availableWidth = panelWidth - this.field_22793.method_1727(prefix);
        String trimmed = this.field_22793.method_27523(path.toString(), availableWidth);
        graphics.method_27535(this.field_22793, class_2561.method_43470(prefix + trimmed), x, y, valid ? 0xD0D0D0 : 0xFF7777);
    }

    @Override
    public void method_25419() {
        // The config is saved and the live settings are applied before leaving. A save failure is
        // only logged and does not keep the screen open.
        saveConfigOnly();
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }

    private void switchTab(SettingsTab tab) {
        // Only an actual tab change rebuilds the screen, which runs method_25426 again to build
        // the new tab's controls.
        if (activeTab != tab) {
            activeTab = tab;
            this.method_41843();
        }
    }

    private void chooseImage() {
        try {
            // A null result means the picker was cancelled, and the config stays as it was.
            Path selected = NativeFilePicker.chooseImage(config.imagePath());
            if (selected != null) {
                selectImage(selected);
            }
        } catch (RuntimeException | LinkageError exception) {
            visualStatus = class_2561.method_43470("File picker unavailable. Use Saved images.");
            visualStatusColor = 0xFF7777;
            GaltaVanClient.LOGGER.warn("Failed to open native image picker", exception);
        }
    }

    private void chooseSound() {
        try {
            Path selected = NativeFilePicker.chooseSound(config.soundPath());
            if (selected != null) {
                selectSound(selected);
            }
        } catch (RuntimeException | LinkageError exception) {
            soundStatus = class_2561.method_43470("File picker unavailable. Use Saved sounds.");
            soundStatusColor = 0xFF7777;
            GaltaVanClient.LOGGER.warn("Failed to open native sound picker", exception);
        }
    }

    private void openSoundConverter() {
        // Only opens the page. Any converted file still has to be picked through Choose audio.
        class_156.method_668().method_673(SOUND_CONVERTER_URI);
        soundStatus = class_2561.method_43470("Convert to OGG, download it, then choose it here.");
        soundStatusColor = 0xFFD166;
    }

    private void openImageLibrary() {
        if (field_22787 != null) {
            // Passing this screen as the parent lets the library call selectImage on this instance
            // and then return here.
            field_22787.method_1507(new GaltaVanImageSelectScreen(this));
        }
    }

    private void openSoundLibrary() {
        if (field_22787 != null) {
            field_22787.method_1507(new GaltaVanSoundSelectScreen(this));
        }
    }

    void selectImage(Path imagePath) {
        // The image is validated before the config is touched, so an unloadable file never
        // replaces the stored path. Package-private so that GaltaVanImageSelectScreen can call it.
        if (!TotemPackGenerator.canLoadImage(imagePath, config, GaltaVanClient.LOGGER)) {
            visualStatus = class_2561.method_43470("Selected image could not be loaded.");
            visualStatusColor = 0xFF7777;
            return;
        }

        config.setImagePath(imagePath);
        saveVisualAndReload();
    }

    void selectSound(Path soundPath) {
        // Two checks in order: first whether the path is a supported sound path, which produces a
        // conversion hint, then whether the file decodes, which produces an error.
        if (!GaltaVanConfig.isSupportedSoundPath(soundPath)) {
            soundStatus = class_2561.method_43470("Convert this file to OGG, then choose the result.");
            soundStatusColor = 0xFF7777;
            return;
        }
        if (!TotemPackGenerator.canLoadSound(soundPath, GaltaVanClient.LOGGER)) {
            soundStatus = class_2561.method_43470("This OGG is not readable Vorbis audio.");
            soundStatusColor = 0xFF7777;
            return;
        }
        config.setSoundPath(soundPath);
        saveSoundAndReload();
    }

    private void saveVisualAndReload() {
        try {
            // Picking or reloading an image always re-enables the custom texture. The config is
            // saved before reloading because the reload reads the config back from disk.
            config.enabled = true;
            config.save();
            TotemPackGenerator.GenerationResult result = reloadClientResources();
            // The status comes from the generator result, so a saved path whose image fails during
            // generation still shows an error.
            visualStatus = result.imageGenerated()
                ? class_2561.method_43470("Custom texture applied.")
                : class_2561.method_43470("Image could not be loaded.");
            visualStatusColor = result.imageGenerated() ? 0x55FF55 : 0xFF7777;
        } catch (IOException exception) {
            visualStatus = class_2561.method_43470("Could not save config.");
            visualStatusColor = 0xFF7777;
            GaltaVanClient.LOGGER.warn("Failed to save Custom Totem texture config", exception);
        }
    }

    private void saveSoundAndReload() {
        try {
            // Mirrors saveVisualAndReload for sound: enable the custom sound, save, then reload,
            // and take the status from soundGenerated.
            config.customSoundEnabled = true;
            config.save();
            TotemPackGenerator.GenerationResult result = reloadClientResources();
            soundStatus = result.soundGenerated()
                ? class_2561.method_43470("Custom pop sound applied.")
                : class_2561.method_43470("Sound could not be loaded.");
            soundStatusColor = result.soundGenerated() ? 0x55FF55 : 0xFF7777;
        } catch (IOException exception) {
            soundStatus = class_2561.method_43470("Could not save config.");
            soundStatusColor = 0xFF7777;
            GaltaVanClient.LOGGER.warn("Failed to save Custom Totem sound config", exception);
        }
    }

    private void resetVisualToVanilla() {
        try {
            config.enabled = false;
            config.save();
            // Pushes the live scale and outline settings before the reload. The reload result is
            // ignored because the vanilla texture needs no generated image.
            applyVisualSettings();
            reloadClientResources();
            visualStatus = class_2561.method_43470("Vanilla texture restored.");
            visualStatusColor = 0xFFD166;
        } catch (IOException exception) {
            visualStatus = class_2561.method_43470("Could not save config.");
            visualStatusColor = 0xFF7777;
            GaltaVanClient.LOGGER.warn("Failed to reset Custom Totem texture", exception);
        }
    }

    private void resetSoundToVanilla() {
        try {
            // Clears only the flag, so the chosen sound path stays stored and is still shown in
            // the header.
            config.customSoundEnabled = false;
            config.save();
            reloadClientResources();
            soundStatus = class_2561.method_43470("Vanilla pop sound restored.");
            soundStatusColor = 0xFFD166;
        } catch (IOException exception) {
            soundStatus = class_2561.method_43470("Could not save config.");
            soundStatusColor = 0xFF7777;
            GaltaVanClient.LOGGER.warn("Failed to reset Custom Totem sound", exception);
        }
    }

    private TotemPackGenerator.GenerationResult reloadClientResources() {
        GaltaVanClient mod = GaltaVanClient.getInstance();
        // Without a client instance, nothing is reloaded and the config is not re-read, and both
        // results report failure.
        if (mod == null) {
            return new TotemPackGenerator.GenerationResult(false, false);
        }
        // Replaces the in-memory config with the saved file, which is why every caller saves
        // first.
        this.config = GaltaVanConfig.load(GaltaVanClient.LOGGER);
        return mod.reloadGeneratedPack(true);
    }

    private void applyVisualSettings() {
        // Applies the hand scale and outline to the running client without a resource reload.
        GaltaVanClient.setHandScale(config.handScale);
        GaltaVanClient.setSlotOutlineSettings(config.slotOutlineEnabled, config.slotOutlineArgb());
    }

    private void saveConfigOnly() {
        try {
            config.save();
            applyVisualSettings();
        } catch (IOException exception) {
            GaltaVanClient.LOGGER.warn("Failed to save Custom Totem config", exception);
        }
    }

    /**
     * Unknown names, including "yellow", get the default style. The name must be non-empty,
     * because charAt(0) throws on an empty string.
     */
    private static class_2561 colorText(String colorName) {
        class_124 color = switch (colorName) {
            case "red" -> class_124.field_1061;
            case "blue" -> class_124.field_1075;
            case "green" -> class_124.field_1060;
            default -> class_124.field_1054;
        };
        // Capitalises only the first letter, so "green" becomes "Green".
        String label = Character.toUpperCase(colorName.charAt(0)) + colorName.substring(1);
        return class_2561.method_43470(label).method_27692(color);
    }
}
