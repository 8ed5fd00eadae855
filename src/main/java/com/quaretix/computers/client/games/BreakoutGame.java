/*
 * Runs Breakout in a fixed 160 by 120 field of float units, which render() scales to fit the area
 * it is given. tick() first moves the paddle in the direction key() last set and keeps an
 * unlaunched ball on it. It then moves the ball and checks walls, paddle, bricks and the bottom
 * edge, in that order. key() only sets paddleDir or launched. The game ends when all 50 bricks are
 * gone or the third ball is lost.
 */
package com.quaretix.computers.client.games;

import java.util.Arrays;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_327;
import net.minecraft.class_332;
import org.lwjgl.glfw.GLFW;

/**
 * In-screen Breakout: a paddle, a bouncing ball and a wall of bricks.
 */
@Environment(EnvType.CLIENT)
public class BreakoutGame implements MiniGame {
    private static final float FIELD_W = 160, FIELD_H = 120;
    private static final float PADDLE_W = 28;
    private static final float BALL = 2;
    private static final int COLS = 10, ROWS = 5;
    private static final float BRICK_TOP = 14, BRICK_H = 6;

    private final Random random = new Random();
    /**
     * bricks[row][col] is true while that brick stands; remaining tracks the count of true cells,
     * so a cleared wall needs no scan.
     */
    private final boolean[][] bricks = new boolean[ROWS][COLS];

    private int remaining = ROWS * COLS;

    private float paddleX = FIELD_W / 2f - PADDLE_W / 2f;
    /**
     * Stays set until another key changes it; Down or S stops the paddle.
     */
    private int paddleDir = 0;   // -1, 0, 1
    private float ballX, ballY, velX, velY;
    private boolean launched = false;

    private int score = 0;
    private int lives = 3;
    private boolean gameOver = false;

    public BreakoutGame() {
        for (boolean[] row : bricks) {
            Arrays.fill(row, true);
        }
        resetBall();
    }

    @Override
    public String id() {
        return "breakout";
    }

    private void resetBall() {
        launched = false;
        ballX = paddleX + PADDLE_W / 2f;
        ballY = FIELD_H - 10;
        // Horizontal speed is from 1.4 to under 2.4 units per tick and always rightward; vertical
        // speed always starts at 1.8 upward.
        velX = 1.4f + random.nextFloat();
        velY = -1.8f;
    }

    @Override
    public void tick() {
        if (gameOver) return;

        // The paddle moves 3.4 units per tick and is clamped to 0..132, the field width minus its
        // own 28.
        paddleX = Math.max(0, Math.min(FIELD_W - PADDLE_W, paddleX + paddleDir * 3.4f));
        if (!launched) {
            ballX = paddleX + PADDLE_W / 2f;
            return; // sit on the paddle until launch
        }

        ballX += velX;
        ballY += velY;

        // walls
        if (ballX <= 0) { ballX = 0; velX = Math.abs(velX); }
        if (ballX >= FIELD_W - BALL) { ballX = FIELD_W - BALL; velX = -Math.abs(velX); }
        if (ballY <= 0) { ballY = 0; velY = Math.abs(velY); }

        // paddle bounce
        float paddleY = FIELD_H - 6;
        // The hit window is y 112 to 116 within the paddle's span, and applies only while the ball
        // is falling, so a rising ball is not bounced again.
        if (ballY >= paddleY - BALL && ballY <= paddleY + 2
                && ballX >= paddleX && ballX <= paddleX + PADDLE_W && velY > 0) {
            velY = -Math.abs(velY);
            // angle depends on where it hit the paddle
            velX += ((ballX - (paddleX + PADDLE_W / 2f)) / PADDLE_W) * 2.2f;
            ballY = paddleY - 2.1f;
        }

        // brick hit
        if (ballY >= BRICK_TOP && ballY <= BRICK_TOP + ROWS * BRICK_H) {
            // Each column is 16 units wide, so ballX 50 is column 3; ballY 27 gives row (27-14)/6
            // = 2.
            int col = (int) (ballX / (FIELD_W / COLS));
            int row = (int) ((ballY - BRICK_TOP) / BRICK_H);
            if (row >= 0 && row < ROWS && col >= 0 && col < COLS && bricks[row][col]) {
                bricks[row][col] = false;
                remaining--;
                score += 10;
                // Only the vertical velocity flips, and at most one brick is removed per tick.
                velY = -velY;
                if (remaining == 0) gameOver = true; // cleared!
            }
        }

        // lost a ball
        if (ballY > FIELD_H) {
            lives--;
            if (lives <= 0) {
                gameOver = true;
            } else {
                resetBall();
            }
        }
    }

    @Override
    public boolean key(int keyCode) {
        switch (keyCode) {
            case GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_A -> paddleDir = -1;
            case GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_D -> paddleDir = 1;
            case GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_S -> paddleDir = 0;
            case GLFW.GLFW_KEY_SPACE, GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_W -> launched = true;
            // Unhandled keys, Q included, return false and are left unused here.
            default -> { return false; }
        }
        return true;
    }

    @Override
    public void render(class_332 g, class_327 tr, int x, int y, int w, int h) {
        final int GREEN = 0xFF55FF55;
        // Fits the field into the area minus 8 px of width and 20 px of height; for w 328 and h
        // 260 the scale is min(2.0, 2.0) = 2.
        float s = Math.min((w - 8) / FIELD_W, (h - 20) / FIELD_H);
        int fx = x + (int) ((w - FIELD_W * s) / 2f);
        int fy = y + 14;

        g.method_51433(tr, "BREAKOUT  score: " + score + "   balls: " + lives
                + "   (<- ->, space=launch, Q=quit)", x + 2, y + 2, GREEN, false);

        g.method_25294(fx - 1, fy - 1, fx + (int) (FIELD_W * s) + 1, fy + (int) (FIELD_H * s) + 1, 0xFF103010);
        g.method_25294(fx, fy, fx + (int) (FIELD_W * s), fy + (int) (FIELD_H * s), 0xFF071407);

        // bricks (colour varies by row)
        int[] rowColors = {0xFFFF5555, 0xFFFFAA33, 0xFFFFFF33, 0xFF33FF66, 0xFF33FFFF};
        float bw = FIELD_W / COLS;
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                if (!bricks[r][c]) continue;
                int bx0 = fx + (int) (c * bw * s);
                int by0 = fy + (int) ((BRICK_TOP + r * BRICK_H) * s);
                // Subtracting 0.5 before scaling leaves a gap between neighbouring bricks.
                int bx1 = fx + (int) (((c + 1) * bw - 0.5f) * s);
                int by1 = fy + (int) ((BRICK_TOP + (r + 1) * BRICK_H - 0.5f) * s);
                g.method_25294(bx0, by0, bx1, by1, rowColors[r]);
            }
        }

        // paddle
        g.method_25294(fx + (int) (paddleX * s), fy + (int) ((FIELD_H - 6) * s),
                fx + (int) ((paddleX + PADDLE_W) * s), fy + (int) ((FIELD_H - 3) * s), 0xFFAAFFAA);
        // ball
        g.method_25294(fx + (int) (ballX * s), fy + (int) (ballY * s),
                fx + (int) ((ballX + BALL) * s), fy + (int) ((ballY + BALL) * s), 0xFFFFFFFF);

        if (gameOver) {
            // remaining == 0 tells a cleared wall apart from running out of balls.
            String msg = (remaining == 0 ? "CLEARED! " : "GAME OVER ") + score + " - Q to exit";
            g.method_51433(tr, msg, x + (w - tr.method_1727(msg)) / 2,
                    fy + (int) (FIELD_H * s / 2f), remaining == 0 ? GREEN : 0xFFFF5555, false);
        }
    }

    @Override
    public boolean isGameOver() {
        return gameOver;
    }

    @Override
    public int score() {
        return score;
    }
}
