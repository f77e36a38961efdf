/*
 * Draws a colored outline around inventory slots whose stack matches the item
 * class_1802.field_8288, but only while GaltaVanClient reports the outline as enabled.
 */
package dev.galtavan.mixin;

import dev.galtavan.GaltaVanClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1735;
import net.minecraft.class_1802;
import net.minecraft.class_332;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_465.class)
public abstract class HandledScreenMixin {

    /**
     * TAIL runs after the original slot drawing has finished, so the outline is drawn after the
     * slot's own contents.
     */
    @Inject(method = "method_2385", at = @At("TAIL"))
    private void galtavan$highlightTotemSlot(class_332 context, class_1735 slot, int mouseX, int mouseY, CallbackInfo ci) {
        if (!GaltaVanClient.isSlotOutlineEnabled() || !slot.method_7677().method_31574(class_1802.field_8288)) {
            return;
        }

        // The box starts one unit before field_7873 and field_7872 and spans 18 by 18, so a slot
        // at 10,20 gets a box from 9,19 to 27,38.
        context.method_73198(slot.field_7873 - 1, slot.field_7872 - 1, 18, 18, GaltaVanClient.getSlotOutlineColor());
    }
}
