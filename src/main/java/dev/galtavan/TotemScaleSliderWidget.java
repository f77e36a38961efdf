/*
 * Slider that edits the first-person totem hand scale between 0.25 and 3.00 in 0.05 steps. Each
 * change writes config.handScale, pushes it to GaltaVanClient.setHandScale and refreshes the
 * percentage label.
 */
package dev.galtavan;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_357;
import net.minecraft.class_7919;

@Environment(EnvType.CLIENT)
public final class TotemScaleSliderWidget extends class_357 {
	private static final float MIN_SCALE = 0.25f;
	private static final float MAX_SCALE = 3.00f;
	private static final float STEP = 0.05f;

	private final GaltaVanConfig config;

	public TotemScaleSliderWidget(int x, int y, int width, int height, GaltaVanConfig config) {
		super(x, y, width, height, class_2561.method_43473(), toSliderValue(config.handScale));
		this.config = config;
		this.method_47400(class_7919.method_47407(class_2561.method_43470("Changes only the first-person totem size in hand.")));
		// Called again once config is set, since the label text reads config.handScale.
		this.method_25346();
	}

	@Override
	protected void method_25346() {
		this.method_25355(class_2561.method_43470("Hand size: " + Math.round(this.config.handScale * 100.0f) + "%"));
	}

	@Override
	protected void method_25344() {
		// Map the 0..1 slider position onto the scale range, snapped to STEP increments
		float scale = MIN_SCALE + (float) this.field_22753 * (MAX_SCALE - MIN_SCALE);
		this.config.handScale = Math.round(scale / STEP) * STEP;
		GaltaVanClient.setHandScale(this.config.handScale);
		this.method_25346();
	}

	/**
	 * Out-of-range scales are clamped first. For example, 1.0 maps to 0.75 / 2.75 ≈ 0.273.
	 */
	private static double toSliderValue(float scale) {
		float clamped = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
		return (clamped - MIN_SCALE) / (MAX_SCALE - MIN_SCALE);
	}
}
