package com.quaretix.computers.client.games;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * A small interactive program that runs *inside* the computer screen.
 *
 * <p>A minigame owns the keyboard while it's open, runs a little tick() each
 * frame and renders itself straight onto the screen.
 */
@Environment(EnvType.CLIENT)
public interface MiniGame {
    /** Registry id, eg "2048". */
    String id();

    /** Advance one frame of game logic. */
    void tick();

    /** Handle a key press. Return true if the key was used (consumed). */
    boolean key(int keyCode);

    /**
     * Draw the playfield. x,y,w,h is the pixel area the program may fill.
     */
    void render(class_332 g, class_327 tr, int x, int y, int w, int h);

    /** True once the game is over (died, won, lost). */
    boolean isGameOver();

    /** Current score. */
    int score();
}
