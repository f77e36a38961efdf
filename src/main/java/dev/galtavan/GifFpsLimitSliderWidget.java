/*
 * Slider that edits config.gifFpsLimit in whole steps from 5 to 60 and shows that value in its
 * label. The constructor turns the stored value into a 0 to 1 position, and method_25344 maps each
 * new position back, writing straight into the shared config object.
 */
package dev.galtavan;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_357;
import net.minecraft.class_7919;

@Environment(EnvType.CLIENT)
public final class GifFpsLimitSliderWidget extends class_357 {
    private static final int MIN_FPS = 5;
    private static final int MAX_FPS = 60;

    private final GaltaVanConfig config;

    public GifFpsLimitSliderWidget(int x, int y, int width, int height, GaltaVanConfig config) {
        super(x, y, width, height, class_2561.method_43473(), toSliderValue(config.gifFpsLimit));
        this.config = config;
        this.method_47400(class_7919.method_47407(class_2561.method_43470("Caps generated GIF animation updates. Press Reload visual to apply.")));
        this.method_25346();
    }

    @Override
    protected void method_25346() {
        this.method_25355(class_2561.method_43470("GIF FPS limit: " + this.config.gifFpsLimit));
    }

    @Override
    protected void method_25344() {
        // Position 0.5 gives 5 + round(27.5) = 33; positions 0 and 1 give 5 and 60.
        this.config.gifFpsLimit = MIN_FPS + (int) Math.round(this.field_22753 * (MAX_FPS - MIN_FPS));
        this.method_25346();
    }

    private static double toSliderValue(int fps) {
        // Out-of-range values are clamped only for the start position: 100 puts the slider at 1.0,
        // while the config keeps 100 until the slider moves.
        int clamped = Math.max(MIN_FPS, Math.min(MAX_FPS, fps));
        return (clamped - MIN_FPS) / (double) (MAX_FPS - MIN_FPS);
    }
}
