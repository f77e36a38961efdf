/*
 * Rescales the item class_1802.field_8288 inside method_3233 of class_759 using the hand scale
 * from GaltaVanClient. A HEAD hook decides whether to scale and applies the scale to the matrices,
 * and a RETURN hook undoes it. The galtavan$scaled field carries that decision from the first hook
 * to the second.
 */
package dev.galtavan.mixin;

import dev.galtavan.GaltaVanClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11659;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_4587;
import net.minecraft.class_759;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_759.class)
public abstract class HeldItemRendererMixin {
    /**
     * Set in the HEAD hook and cleared in the RETURN hook, so it only holds for the duration of
     * one call.
     */
    @Unique
    private boolean galtavan$scaled;

    @Inject(method = "method_3233", at = @At("HEAD"))
    private void galtavan$scaleTotemInHand(
        class_1309 entity,
        class_1799 stack,
        class_811 displayContext,
        class_4587 matrices,
        class_11659 queue,
        int light,
        CallbackInfo ci
    ) {
        float scale = GaltaVanClient.getHandScale();
        // Scaling needs the matching item, a true method_29998() and a scale more than 0.001 away
        // from 1, so 1.0005 is skipped while 1.5 scales all three axes by 1.5.
        galtavan$scaled = stack.method_31574(class_1802.field_8288)
            && displayContext.method_29998()
            && Math.abs(scale - 1.0F) > 0.001F;

        // The method_22903 call here is balanced by method_22909 in the RETURN hook, which checks
        // the same flag.
        if (galtavan$scaled) {
            matrices.method_22903();
            matrices.method_22905(scale, scale, scale);
        }
    }

    @Inject(method = "method_3233", at = @At("RETURN"))
    private void galtavan$restoreTotemScale(
        class_1309 entity,
        class_1799 stack,
        class_811 displayContext,
        class_4587 matrices,
        class_11659 queue,
        int light,
        CallbackInfo ci
    ) {
        if (galtavan$scaled) {
            matrices.method_22909();
            galtavan$scaled = false;
        }
    }
}
