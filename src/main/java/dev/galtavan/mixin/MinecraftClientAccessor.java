/*
 * A Mixin accessor that exposes class_310's field_1715 as a class_3283, the type whose providers
 * ResourcePackManagerAccessor reads and replaces.
 */
package dev.galtavan.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_3283;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public interface MinecraftClientAccessor {
    @Accessor("field_1715")
    class_3283 galtavan$getResourcePackManager();
}
