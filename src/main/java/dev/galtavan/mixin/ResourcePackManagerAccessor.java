/*
 * A Mixin accessor that reads field_14227, the set of class_3285 held by class_3283, and lets that
 * set be replaced with a different one.
 */
package dev.galtavan.mixin;

import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3283;
import net.minecraft.class_3285;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_3283.class)
public interface ResourcePackManagerAccessor {
    @Accessor("field_14227")
    Set<class_3285> galtavan$getProviders();

    @Mutable
    @Accessor("field_14227")
    void galtavan$setProviders(Set<class_3285> providers);
}
