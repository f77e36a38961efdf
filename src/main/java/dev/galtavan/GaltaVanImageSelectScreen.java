/*
 * Lists the supported image files in the saved-images folder as buttons, seven per page, with page
 * navigation, a folder shortcut and a Back button. The list is read once in the constructor. Page
 * changes only rebuild the widgets from that same list, so files added while the screen is open
 * appear only after it is reopened. Picking an entry calls selectImage on the config screen that
 * opened this one and then returns there, whether or not the image loaded.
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
public final class GaltaVanImageSelectScreen extends class_437 {
    /**
     * Seven 20 px rows with 24 px spacing take up 168 px of height.
     */
    private static final int ITEMS_PER_PAGE = 7;

    private final GaltaVanConfigScreen parent;
    private final List<Path> images = new ArrayList<>();
    private int page;
    private class_2561 status = class_2561.method_43473();

    public GaltaVanImageSelectScreen(GaltaVanConfigScreen parent) {
        super(class_2561.method_43470("Choose Custom Totem Image"));
        this.parent = parent;
        loadImages();
    }

    @Override
    protected void method_25426() {
        int panelWidth = Math.min(420, this.field_22789 - 40);
        int left = (this.field_22789 - panelWidth) / 2;
        // The list starts 112 px above the vertical centre, but never above y 58, so it stays
        // below the title and the page counter. A height of 480 gives 128.
        int y = Math.max(58, this.field_22790 / 2 - 112);
        // Slices the sorted list for the current page. For page 2 with 17 images, start is 14 and
        // end is 17.
        int start = page * ITEMS_PER_PAGE;
        int end = Math.min(start + ITEMS_PER_PAGE, images.size());

        for (int index = start; index < end; index++) {
            Path image = images.get(index);
            // The file name is cut to the panel width minus 16 px so the label fits inside its
            // button.
            String label = this.field_22793.method_27523(image.getFileName().toString(), panelWidth - 16);
            this.method_37063(
                class_4185.method_46430(class_2561.method_43470(label), button -> {
                        // Returns to the parent even when the image fails to load, and the
                        // parent's status line then shows the error.
                        parent.selectImage(image);
                        if (this.field_22787 != null) {
                            this.field_22787.method_1507(parent);
                        }
                    })
                    .method_46434(left, y, panelWidth, 20)
                    .method_46436(class_7919.method_47407(class_2561.method_43470("Select this file and reload the custom totem texture.")))
                    .method_46431()
            );
            y += 24;
        }

        int bottomY = this.field_22790 - 56;
        // Three buttons with two 8 px gaps share the panel width. A 420 px panel gives buttons 134
        // px wide.
        int smallWidth = (panelWidth - 16) / 3;
        class_4185 previous = class_4185.method_46430(class_2561.method_43470("Prev"), button -> {
                // Clamped at 0, although the button is already inactive on the first page.
                page = Math.max(0, page - 1);
                this.method_41843();
            })
            .method_46434(left, bottomY, smallWidth, 20)
            .method_46436(class_7919.method_47407(class_2561.method_43470("Previous page of images.")))
            .method_46431();
        previous.field_22763 = page > 0;
        this.method_37063(previous);

        this.method_37063(
            class_4185.method_46430(class_2561.method_43470("Open folder"), button ->
                    class_156.method_668().method_60932(GaltaVanConfig.imagesDir()))
                .method_46434(left + smallWidth + 8, bottomY, smallWidth, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43470("Open the images folder.")))
                .method_46431()
        );

        class_4185 next = class_4185.method_46430(class_2561.method_43470("Next"), button -> {
                page++;
                this.method_41843();
            })
            .method_46434(left + (smallWidth + 8) * 2, bottomY, smallWidth, 20)
            .method_46436(class_7919.method_47407(class_2561.method_43470("Next page of images.")))
            .method_46431();
        // Next is active only while a later page has items. With 14 images on page 1, 14 < 14 is
        // false, and an empty list disables it as well.
        next.field_22763 = (page + 1) * ITEMS_PER_PAGE < images.size();
        this.method_37063(next);

        this.method_37063(
            class_4185.method_46430(class_2561.method_43470("Back"), button -> method_25419())
                .method_46434(this.field_22789 / 2 - 75, this.field_22790 - 28, 150, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43470("Return to Custom Totem settings.")))
                .method_46431()
        );
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        super.method_25394(graphics, mouseX, mouseY, delta);
        graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 24, 0xFFFFFF);

        if (images.isEmpty()) {
            graphics.method_27534(this.field_22793,
                class_2561.method_43470("The optional saved-images library is empty."),
                this.field_22789 / 2,
                this.field_22790 / 2 - 12,
                0xFFD166);
            graphics.method_27534(this.field_22793,
                class_2561.method_43470("Use Browse computer, or put image files into this folder."),
                this.field_22789 / 2,
                this.field_22790 / 2 + 4,
                0xD0D0D0);
        } else {
            // Rounds up so a partial last page counts. For example, 15 images give 3 pages.
            int totalPages = (int) Math.ceil(images.size() / (double) ITEMS_PER_PAGE);
            graphics.method_27534(this.field_22793,
                class_2561.method_43470("Page " + (page + 1) + " / " + totalPages),
                this.field_22789 / 2,
                42,
                0xA0A0A0);
        }

        if (!status.getString().isEmpty()) {
            graphics.method_27534(this.field_22793, status, this.field_22789 / 2, this.field_22790 - 80, 0xFF7777);
        }
    }

    @Override
    public void method_25419() {
        // Back leaves without selecting anything and shows the same config screen instance again.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }

    private void loadImages() {
        Path imagesDir = GaltaVanConfig.imagesDir();
        try {
            // Creating the folder first means that a first visit lists an empty folder instead of
            // failing, and Open folder has a folder to open.
            Files.createDirectories(imagesDir);
            try (Stream<Path> stream = Files.list(imagesDir)) {
                images.clear();
                images.addAll(stream
                    .filter(Files::isRegularFile)
                    .filter(GaltaVanConfig::isSupportedImagePath)
                    .sorted(Comparator.comparing(path -> path.getFileName().toString().toLowerCase()))
                    .toList());
            }
        } catch (IOException exception) {
            // On a read failure, the list keeps whatever entries it already held, which is none
            // when called from the constructor, and the error is drawn near the bottom in red.
            status = class_2561.method_43470("Could not read images folder.");
            GaltaVanClient.LOGGER.warn("Failed to list Custom Totem images", exception);
        }
    }
}
