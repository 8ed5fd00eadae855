/*
 * Lets the mod list obtain this mod's config screen; the factory is a constructor reference, so
 * each request builds a new ConfigScreen.
 */
package com.quaretix.computers.client;

import com.quaretix.computers.client.screen.ConfigScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Wires our config screen into ModMenu's "Mods" list. */
@Environment(EnvType.CLIENT)
public class LSComputersModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return ConfigScreen::new;
    }
}
