/*
 * Runs a snake game on a 24 by 16 grid where the body is a deque of [x, y] cells with the head
 * first. key only records a pending turn, and tick applies it when a step is due, moves the head,
 * and then either grows on food or drops the tail. render scales the grid to whole-pixel cells
 * inside the given box. Hitting a wall or the body sets gameOver, which freezes tick.
 */
package com.quaretix.computers.client.games;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_327;
import net.minecraft.class_332;
import org.lwjgl.glfw.GLFW;

/** Classic snake. Fixed-step ticks driven by client ticks. */
@Environment(EnvType.CLIENT)
public class SnakeGame implements MiniGame {
    private static final int GRID_W = 24, GRID_H = 16;
    private final Random random = new Random();
    /**
     * Each element is a two-int {x, y} cell; the first element is the head.
     */
    private final Deque<int[]> body = new ArrayDeque<>();
    /**
     * dir is the direction used by the last step and pending is the requested one, copied into dir
     * only when the snake actually moves.
     */
    private int dirX = 1, dirY = 0, pendingDirX = 1, pendingDirY = 0;
    private int foodX, foodY;
    private int score = 0;
    /**
     * Counts every call to tick rather than every step, so steps happen on multiples of the
     * current interval.
     */
    private int tickCounter = 0;
    private boolean gameOver = false;

    public SnakeGame() {
        // Three segments in a row facing right: head at (12, 8), tail at (10, 8).
        body.addFirst(new int[]{GRID_W / 2, GRID_H / 2});
        body.addLast(new int[]{GRID_W / 2 - 1, GRID_H / 2});
        body.addLast(new int[]{GRID_W / 2 - 2, GRID_H / 2});
        placeFood();
    }

    private void placeFood() {
        // Draws random cells until one is off the body; tick calls this after adding the new head,
        // so food never lands on it.
        do {
            foodX = random.nextInt(GRID_W);
            foodY = random.nextInt(GRID_H);
        } while (occupied(foodX, foodY));
    }

    private boolean occupied(int x, int y) {
        for (int[] segment : body) {
            if (segment[0] == x && segment[1] == y) {
                return true;
            }
        }
        return false;
    }

    @Override public String id() {
        return "snake";
    }

    @Override
    public void tick() {
        if (gameOver) {
            return;
        }
        // Speed grows with score: every 4 client ticks at start, faster later.
        int interval = Math.max(2, 4 - score / 10);
        if (++tickCounter % interval != 0) {
            return;
        }
        dirX = pendingDirX;
        dirY = pendingDirY;
        int[] head = body.peekFirst();
        int nx = head[0] + dirX, ny = head[1] + dirY;
        // The occupied check runs before the tail is removed, so stepping into the cell the tail
        // is about to leave still ends the game.
        if (nx < 0 || nx >= GRID_W || ny < 0 || ny >= GRID_H || occupied(nx, ny)) {
            gameOver = true;
            return;
        }
        body.addFirst(new int[]{nx, ny});
        // Eating keeps both the new head and the old tail, which lengthens the body by one; any
        // other step drops the tail so the length stays the same.
        if (nx == foodX && ny == foodY) {
            score++;
            placeFood();
        } else {
            body.removeLast();
        }
    }

    @Override
    public boolean key(final int keyCode) {
        // Turns are checked against the committed direction, not the pending one, so two quick
        // presses cannot reverse into the neck: moving right, Up then Left leaves Left refused
        // because dirX is still 1. Direction keys return true even when a turn is refused.
        switch (keyCode) {
            case GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_UP -> {
                if (dirY != 1) {
                    pendingDirX = 0;
                    pendingDirY = -1;
                }
                return true;
            }
            case GLFW.GLFW_KEY_S, GLFW.GLFW_KEY_DOWN -> {
                if (dirY != -1) {
                    pendingDirX = 0;
                    pendingDirY = 1;
                }
                return true;
            }
            case GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_LEFT -> {
                if (dirX != 1) {
                    pendingDirX = -1;
                    pendingDirY = 0;
                }
                return true;
            }
            case GLFW.GLFW_KEY_D, GLFW.GLFW_KEY_RIGHT -> {
                if (dirX != -1) {
                    pendingDirX = 1;
                    pendingDirY = 0;
                }
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    @Override
    public void render(final class_332 gfx, final class_327 font, final int x, final int y, final int width, final int height) {
        // Whole-pixel cell size that fits both axes below a 12-pixel header: a 240 by 172 box
        // gives min(10, 10) = 10.
        int cell = Math.min(width / GRID_W, (height - 12) / GRID_H);
        // Centres the grid horizontally within the box.
        int ox = x + (width - cell * GRID_W) / 2;
        int oy = y + 12;
        gfx.method_51433(font, "SNAKE  score: " + score + "   (arrows/WASD, Q to quit)", x + 2, y + 2, 0xFF55FF55, false);
        gfx.method_25294(ox - 1, oy - 1, ox + GRID_W * cell + 1, oy + GRID_H * cell + 1, 0xFF103010);
        gfx.method_25294(ox, oy, ox + GRID_W * cell, oy + GRID_H * cell, 0xFF071407);
        gfx.method_25294(ox + foodX * cell, oy + foodY * cell, ox + (foodX + 1) * cell, oy + (foodY + 1) * cell, 0xFFFF5555);
        boolean first = true;
        for (int[] segment : body) {
            // The deque iterates from the front, so the head is drawn first and in the lighter
            // colour.
            int color = first ? 0xFFAAFFAA : 0xFF33CC33;
            first = false;
            // For cells larger than 3 pixels the top and left edges move in by one pixel, leaving
            // a gap between neighbouring segments.
            gfx.method_25294(ox + segment[0] * cell + (cell > 3 ? 1 : 0), oy + segment[1] * cell + (cell > 3 ? 1 : 0),
                    ox + (segment[0] + 1) * cell, oy + (segment[1] + 1) * cell, color);
        }
        if (gameOver) {
            String msg = "GAME OVER - score " + score + " - Q to exit";
            // Centres the message horizontally by halving the width left after method_1727(msg).
            gfx.method_51433(font, msg, x + (width - font.method_1727(msg)) / 2, oy + GRID_H * cell / 2, 0xFFFF5555, false);
        }
    }

    @Override public boolean isGameOver() {
        return gameOver;
    }

    @Override public int score() {
        return score;
    }
}
