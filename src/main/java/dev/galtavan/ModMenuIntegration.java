/*
 * Gives Mod Menu a factory that builds GaltaVanConfigScreen from the parent screen Mod Menu passes
 * in.
 */
package dev.galtavan;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return GaltaVanConfigScreen::new;
    }
}
