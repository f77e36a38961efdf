/*
 * Lists the supported audio files in the sounds folder as paged buttons, so the user can pick one
 * and go back to the parent config screen. The constructor reads and sorts the folder once into
 * sounds. method_25426 then builds buttons for the current page only, and the Prev and Next
 * handlers change page before calling method_41843. Picking a file passes its path to
 * parent.selectSound and shows the parent again. A read failure leaves the list empty and sets
 * status, which method_25394 draws above the navigation row.
 */
package dev.galtavan;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

@Environment(EnvType.CLIENT)
public final class GaltaVanSoundSelectScreen extends class_437 {
    /**
     * Page size used by the slice in method_25426, the Next check and the page count; 7 buttons at
     * a 24-pixel step take 168 pixels of height.
     */
    private static final int ITEMS_PER_PAGE = 7;

    private final GaltaVanConfigScreen parent;
    private final List<Path> sounds = new ArrayList<>();
    /**
     * Zero-based page index, changed only by the Prev and Next handlers.
     */
    private int page;
    /**
     * Starts as empty text, which method_25394 skips; loadSounds replaces it only on an
     * IOException.
     */
    private class_2561 status = class_2561.method_43473();

    public GaltaVanSoundSelectScreen(GaltaVanConfigScreen parent) {
        super(class_2561.method_43470("Choose Totem Pop Sound"));
        this.parent = parent;
        // The folder is read only here, so files added while the screen is open appear only when
        // it is opened again.
        this.loadSounds();
    }

    @Override
    protected void method_25426() {
        int padding = 20;
        // Width is capped at 420 with 20 pixels of margin per side; a 300-wide screen gives
        // min(420, 260) = 260 and left = 20.
        int width = Math.min(420, this.field_22789 - padding * 2);
        int left = (this.field_22789 - width) / 2;
        // Starts 112 pixels above centre but never above 58, keeping clear of the title at 24 and
        // page label at 42; a 240-high screen gives max(58, 8) = 58.
        int y = Math.max(58, this.field_22790 / 2 - 112);
        int start = this.page * ITEMS_PER_PAGE;
        // end is clamped to the list size, so page 1 of 10 sounds shows indexes 7 to 9, and an
        // empty list adds no buttons.
        int end = Math.min(start + ITEMS_PER_PAGE, this.sounds.size());

        for (int i = start; i < end; i++) {
            Path sound = this.sounds.get(i);
            String label = this.field_22793.method_27523(sound.getFileName().toString(), width - 16);
            this.method_37063(class_4185.method_46430(class_2561.method_43470(label), button -> {
                        // The path is handed to the parent first; if field_22787 is null it is
                        // still set but the screen stays open.
                        this.parent.selectSound(sound);
                        if (this.field_22787 != null) {
                            this.field_22787.method_1507(this.parent);
                        }
                    }).method_46434(left, y, width, 20)
                    .method_46436(class_7919.method_47407(class_2561.method_43470("Use this OGG as the totem activation sound.")))
                    .method_46431());
            y += 24;
        }

        int navY = this.field_22790 - 56;
        // Three buttons share the width with two 8-pixel gaps; a 260 width gives (260 - 16) / 3 =
        // 81 each.
        int navButtonWidth = (width - 16) / 3;
        class_4185 previous = class_4185.method_46430(class_2561.method_43470("Prev"), button -> {
                    this.page = Math.max(0, this.page - 1);
                    this.method_41843();
                }).method_46434(left, navY, navButtonWidth, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43470("Previous page of saved sounds.")))
                .method_46431();
        previous.field_22763 = this.page > 0;
        this.method_37063(previous);

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Open folder"),
                        button -> class_156.method_668().method_60932(GaltaVanConfig.soundsDir()))
                .method_46434(left + navButtonWidth + 8, navY, navButtonWidth, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43470("Open the saved-sounds folder.")))
                .method_46431());

        class_4185 next = class_4185.method_46430(class_2561.method_43470("Next"), button -> {
                    this.page++;
                    this.method_41843();
                }).method_46434(left + (navButtonWidth + 8) * 2, navY, navButtonWidth, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43470("Next page of saved sounds.")))
                .method_46431();
        // With 14 sounds, page 0 gives 7 < 14 and is enabled, while page 1 gives 14 < 14 and is
        // disabled.
        next.field_22763 = (this.page + 1) * ITEMS_PER_PAGE < this.sounds.size();
        this.method_37063(next);

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Back"), button -> this.method_25419())
                .method_46434(this.field_22789 / 2 - 75, this.field_22790 - 28, 150, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43470("Return to sound settings.")))
                .method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 24, 0xFFFFFF);
        if (this.sounds.isEmpty()) {
            context.method_27534(this.field_22793, class_2561.method_43470("The optional saved-sounds library is empty."), this.field_22789 / 2,
                    this.field_22790 / 2 - 12, 0xFFD166);
            context.method_27534(this.field_22793, class_2561.method_43470("Use Choose audio, or put OGG Vorbis files into this folder."), this.field_22789 / 2,
                    this.field_22790 / 2 + 4, 0xD0D0D0);
        } else {
            // Rounds up so a partial last page counts: 8 sounds give ceil(8 / 7.0) = 2.
            int pageCount = (int) Math.ceil(this.sounds.size() / (double) ITEMS_PER_PAGE);
            context.method_27534(this.field_22793, class_2561.method_43470("Page " + (this.page + 1) + " / " + pageCount), this.field_22789 / 2, 42, 0xA0A0A0);
        }
        if (!this.status.getString().isEmpty()) {
            context.method_27534(this.field_22793, this.status, this.field_22789 / 2, this.field_22790 - 80, 0xFF7777);
        }
    }

    /**
     * Back and any other close both show the parent again; nothing happens while field_22787 is
     * null.
     */
    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    private void loadSounds() {
        Path folder = GaltaVanConfig.soundsDir();
        try {
            // Creating the folder first means a fresh setup lists nothing instead of failing in
            // Files.list.
            Files.createDirectories(folder);
            try (Stream<Path> stream = Files.list(folder)) {
                this.sounds.clear();
                // Keeps regular files accepted by GaltaVanConfig.isSupportedSoundPath, ordered by
                // lower-cased file name so case does not affect order.
                this.sounds.addAll(stream.filter(Files::isRegularFile)
                        .filter(GaltaVanConfig::isSupportedSoundPath)
                        .sorted(Comparator.comparing(path -> path.getFileName().toString().toLowerCase()))
                        .toList());
            }
        } catch (IOException e) {
            this.status = class_2561.method_43470("Could not read sounds folder.");
            GaltaVanClient.LOGGER.warn("Failed to list Custom Totem sounds", e);
        }
    }
}
