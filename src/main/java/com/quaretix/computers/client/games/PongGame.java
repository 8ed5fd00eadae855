/*
 * Runs a single-player Pong match in a fixed 120 by 80 field, with the left paddle steered by keys
 * and the right one by a speed-capped tracker. Each tick moves the paddles, then the ball, then
 * checks paddle hits, then scoring, in that order. key only sets a lasting direction that tick
 * applies, and render maps the float field onto whatever pixel box it is given. The first side to
 * reach 5 points sets gameOver, after which tick does nothing and score reports the player's
 * points.
 */
package com.quaretix.computers.client.games;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_327;
import net.minecraft.class_332;
import org.lwjgl.glfw.GLFW;

/** Pong vs a mediocre CPU. Float coordinates for smooth-ish ball physics. */
@Environment(EnvType.CLIENT)
public class PongGame implements MiniGame {
    /**
     * These are field units, not pixels; render multiplies every coordinate by one scale factor.
     * The ball is 2 units square and each paddle is 2 units wide.
     */
    private static final float FIELD_W = 120;
    private static final float FIELD_H = 80;
    private static final float PADDLE_H = 18;

    private final Random random = new Random();
    /**
     * Paddle Y values are top edges; starting at 40 - 9 = 31 centres an 18-unit paddle.
     */
    private float playerY = FIELD_H / 2 - PADDLE_H / 2;
    private float cpuY = FIELD_H / 2 - PADDLE_H / 2;
    private float ballX = FIELD_W / 2, ballY = FIELD_H / 2;
    /**
     * Units moved per tick; each paddle hit adds to the horizontal speed, and a new serve resets
     * it to 2.
     */
    private float velX = 2, velY = 1;
    private int playerScore = 0, cpuScore = 0;
    /**
     * Holds -1, 0 or 1 and stays in effect every tick until another key changes it.
     */
    private int moveDir = 0;
    private boolean gameOver = false;

    @Override public String id() {
        return "pong";
    }

    @Override
    public void tick() {
        if (gameOver) {
            return;
        }
        // Player paddle (left).
        playerY = clamp(playerY + moveDir * 3.2f);
        // CPU paddle tracks the ball with capped speed -> beatable.
        float target = ballY - PADDLE_H / 2;
        // Steps toward the target by at most 2.2 units, so it cannot overshoot: 9 units away moves
        // 2.2, 1 unit away moves exactly 1.
        cpuY = clamp(cpuY + Math.signum(target - cpuY) * Math.min(2.2f, Math.abs(target - cpuY)));

        ballX += velX;
        ballY += velY;
        // The bottom limit is FIELD_H - 2 because ballY is the ball's top edge and the ball is 2
        // units tall.
        if (ballY <= 0 || ballY >= FIELD_H - 2) {
            velY = -velY;
        }

        // Left paddle hit: the window is one tick of travel wide, so a fast ball cannot skip it.
        if (ballX <= 5 && ballX >= 5 - Math.abs(velX) && ballY >= playerY - 2 && ballY <= playerY + PADDLE_H) {
            // Taking the absolute value before adding 0.15 sends the ball rightward whatever the
            // sign of its incoming speed.
            velX = Math.abs(velX) + 0.15f;
            // Adds spin from where the ball struck: at the paddle top (ballY = playerY) the term
            // is (-9 / 18) * 2.5 = -1.25, and at the centre it is 0.
            velY += ((ballY - (playerY + PADDLE_H / 2)) / PADDLE_H) * 2.5f;
            // Placing the ball just past the window's right edge keeps the next tick from counting
            // the same hit again.
            ballX = 5.1f;
        }
        // Right paddle hit.
        if (ballX >= FIELD_W - 7 && ballX <= FIELD_W - 7 + Math.abs(velX) && ballY >= cpuY - 2 && ballY <= cpuY + PADDLE_H) {
            // Mirrors the left paddle with a smaller speed boost; the window starts at 113 so that
            // the ball's right edge meets the paddle drawn from 115.
            velX = -(Math.abs(velX) + 0.1f);
            velY += ((ballY - (cpuY + PADDLE_H / 2)) / PADDLE_H) * 2.0f;
            ballX = FIELD_W - 7.1f;
        }

        // Scoring.
        if (ballX < 0) {
            cpuScore++;
            // The serve goes toward the side that just won the point: direction 1 gives velX = 2,
            // heading right toward the CPU.
            resetBall(1);
        }
        if (ballX > FIELD_W) {
            playerScore++;
            resetBall(-1);
        }
        // resetBall puts the ball back at the centre, so at most one side can score per tick and a
        // finished game cannot end tied.
        if (playerScore >= 5 || cpuScore >= 5) {
            gameOver = true;
        }
    }

    private void resetBall(int direction) {
        ballX = FIELD_W / 2;
        ballY = FIELD_H / 2;
        velX = 2 * direction;
        // Random vertical speed in the range [-1.25, 1.25).
        velY = (random.nextFloat() - 0.5f) * 2.5f;
    }

    private float clamp(float y) {
        // Keeps a paddle top within 0..62 so the 18-unit paddle stays inside the 80-unit field.
        return Math.max(0, Math.min(FIELD_H - PADDLE_H, y));
    }

    @Override
    public boolean key(final int keyCode) {
        // Returns true only for keys it consumes; Space is needed to stop the paddle because
        // movement otherwise continues on its own.
        switch (keyCode) {
            case GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_UP -> {
                moveDir = -1;
                return true;
            }
            case GLFW.GLFW_KEY_S, GLFW.GLFW_KEY_DOWN -> {
                moveDir = 1;
                return true;
            }
            case GLFW.GLFW_KEY_SPACE -> {
                moveDir = 0;
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    @Override
    public void render(final class_332 gfx, final class_327 font, final int x, final int y, final int width, final int height) {
        int dark = 0xFF071407;
        // Largest uniform scale that fits both axes, leaving 8 pixels of width and 20 of height
        // for the header and margin: a 248 by 180 box gives min(240/120, 160/80) = 2.
        float scale = Math.min((width - 8) / FIELD_W, (height - 20) / FIELD_H);
        // Centres the field horizontally; vertically it sits 14 pixels below the top, under the
        // score line.
        int ox = x + (int) ((width - FIELD_W * scale) / 2);
        int oy = y + 14;
        gfx.method_51433(font, "PONG  you " + playerScore + " : " + cpuScore + " cpu   (up/down, space=stop, Q=quit)",
                x + 2, y + 2, 0xFF55FF55, false);
        // The first rectangle is one pixel larger on every side than the second, which leaves a
        // border.
        gfx.method_25294(ox - 1, oy - 1, ox + (int) (FIELD_W * scale) + 1, oy + (int) (FIELD_H * scale) + 1, 0xFF103010);
        gfx.method_25294(ox, oy, ox + (int) (FIELD_W * scale), oy + (int) (FIELD_H * scale), dark);
        // Center line.
        for (int i = 0; i < FIELD_H; i += 8) {
            gfx.method_25294(ox + (int) (FIELD_W / 2 * scale), oy + (int) (i * scale),
                    ox + (int) (FIELD_W / 2 * scale) + 1, oy + (int) ((i + 4) * scale), 0xFF1E4A1E);
        }
        // Paddles and ball.
        gfx.method_25294(ox + (int) (3 * scale), oy + (int) (playerY * scale),
                ox + (int) (5 * scale), oy + (int) ((playerY + PADDLE_H) * scale), 0xFFAAFFAA);
        gfx.method_25294(ox + (int) ((FIELD_W - 5) * scale), oy + (int) (cpuY * scale),
                ox + (int) ((FIELD_W - 3) * scale), oy + (int) ((cpuY + PADDLE_H) * scale), 0xFFFF9955);
        gfx.method_25294(ox + (int) (ballX * scale), oy + (int) (ballY * scale),
                ox + (int) ((ballX + 2) * scale), oy + (int) ((ballY + 2) * scale), 0xFFFFFFFF);
        if (gameOver) {
            // A tie is not possible at game over, so this one comparison picks the winner.
            String msg = (playerScore > cpuScore ? "YOU WIN! " : "CPU WINS. ") + "Q to exit";
            // Centres the message horizontally by halving the width left after method_1727(msg).
            gfx.method_51433(font, msg, x + (width - font.method_1727(msg)) / 2,
                    oy + (int) (FIELD_H * scale / 2), playerScore > cpuScore ? 0xFF55FF55 : 0xFFFF5555, false);
        }
    }

    @Override public boolean isGameOver() {
        return gameOver;
    }

    @Override public int score() {
        // Only the player's points make up the reported score; CPU points are not included.
        return playerScore;
    }
}
