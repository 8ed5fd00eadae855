/*
 * Drives the five games directly, without a host. Private fields are read or forced through
 * reflection so each case starts from a known position. Ticks and key codes go straight into the
 * MiniGame methods, and draw renders into an off-screen canvas so header and end text can be
 * matched. The expected values trace each game's movement rates, limits, merges, line clears and
 * scores.
 */
package com.quaretix.computers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaretix.computers.client.games.BreakoutGame;
import com.quaretix.computers.client.games.Game2048;
import com.quaretix.computers.client.games.MiniGame;
import com.quaretix.computers.client.games.PongGame;
import com.quaretix.computers.client.games.SnakeGame;
import com.quaretix.computers.client.games.TetrisGame;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Deque;
import net.minecraft.class_327;
import net.minecraft.class_332;
import org.junit.jupiter.api.Test;

/** Tests the rules of the five games, called directly. */
class GameRulesTest {
    /**
     * Same codes as the host's left, right, up, down and space keys.
     */
    static final int L = 263, R = 262, U = 265, D = 264, SP = 32;

    /** Reads a private field, setting it first when a value is given. */
    static Object f(Object o, String n, Object... v) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses; a given
        // value is boxed to match the field's type.
        Field x = o.getClass().getDeclaredField(n);
        x.setAccessible(true);
        if (v.length > 0) {
            x.set(o, v[0]);
        }
        return x.get(o);
    }

    static String draw(MiniGame g) {
        // A 400 x 220 canvas; the joined strings start with the game's header line, which the
        // tests match.
        class_332 c = new class_332(new BufferedImage(400, 220, BufferedImage.TYPE_INT_ARGB));
        g.render(c, new class_327(), 0, 0, 400, 220);
        return String.join("\n", c.strings());
    }

    static void ticks(MiniGame g, int n) {
        for (int i = 0; i < n; i++) {
            g.tick();
        }
    }

    static void food(SnakeGame g, int x, int y) throws Exception {
        // Food at (0, 0) lies off the snake's path, so it is never eaten by accident.
        f(g, "foodX", x);
        f(g, "foodY", y);
    }

    @Test
    @SuppressWarnings("unchecked")
    void snake() throws Exception {
        SnakeGame g = new SnakeGame();
        food(g, 0, 0);
        Deque<int[]> b = (Deque<int[]>) f(g, "body");
        ticks(g, 3);
        // The head moves on the fourth tick, from x 12 to 13 on row 8.
        assertArrayEquals(new int[]{12, 8}, b.peekFirst());
        g.tick();
        assertArrayEquals(new int[]{13, 8}, b.peekFirst());
        assertTrue(g.key(L));
        ticks(g, 4);
        g.key(U);
        g.key(L);
        ticks(g, 4);
        g.key(D);
        ticks(g, 4);
        // Reaching (14, 6) means three presses had no effect: left against rightward motion, left
        // right after up within one step, and down against upward motion.
        assertArrayEquals(new int[]{14, 6}, b.peekFirst());
        // Food right above the head is eaten on the next step, growing the body to 4 and scoring
        // 1.
        food(g, 14, 5);
        ticks(g, 4);
        assertEquals(4, b.size());
        assertEquals(1, g.score());
        assertTrue(draw(g).startsWith("SNAKE  score: 1 "));
        food(g, 0, 0);
        // With score 30 the next move comes two ticks after the last one instead of four.
        f(g, "score", 30);
        g.tick();
        assertArrayEquals(new int[]{14, 5}, b.peekFirst());
        g.tick();
        assertArrayEquals(new int[]{14, 4}, b.peekFirst());
        // Space is no snake key, so key returns false.
        assertFalse(g.key(SP));

        SnakeGame s = new SnakeGame();
        food(s, 0, 0);
        b = (Deque<int[]>) f(s, "body");
        b.clear();
        // The head at (5, 5) turns down into (5, 6), which is part of its own body, ending the
        // game.
        for (int[] c : new int[][]{{5, 5}, {6, 5}, {6, 6}, {5, 6}, {4, 6}}) {
            b.add(c);
        }
        s.key(D);
        ticks(s, 4);
        assertTrue(s.isGameOver());
    }

    @Test
    void pong() throws Exception {
        PongGame p = new PongGame();
        p.key('W');
        p.tick();
        // The values fit a paddle moving 1.6 units a tick, held between 0 and 62; space does not
        // stop it, since 62 falls to 58.8 after two ticks.
        assertEquals(27.8f, (float) f(p, "playerY"), 1e-3);
        ticks(p, 20);
        assertEquals(0f, f(p, "playerY"));
        p.key(D);
        ticks(p, 30);
        assertEquals(62f, f(p, "playerY"));
        p.key(U);
        p.tick();
        p.key(SP);
        p.tick();
        assertEquals(58.8f, (float) f(p, "playerY"), 1e-3);
        assertFalse(p.key('A'));

        // A return speeds the ball up past 2 units a tick; the CPU paddle must still return it.
        p = new PongGame();
        p.key(U);
        ticks(p, 4);
        p.key(SP);
        ticks(p, 215);
        assertTrue(draw(p).contains("you 0 : 0 cpu"));
    }

    /**
     * V is H turned once by (x, y) to (-y, x): {1, 0} becomes {0, 1} and {2, 0} becomes {0, 2}.
     */
    static final int[][] H = {{-1, 0}, {0, 0}, {1, 0}, {2, 0}}, V = {{0, -1}, {0, 0}, {0, 1}, {0, 2}};

    static int[][] piece(TetrisGame g, int x, int y, int[][] c) throws Exception {
        f(g, "type", 0);
        f(g, "cells", (Object) c);
        f(g, "pieceX", x);
        f(g, "pieceY", y);
        return (int[][]) f(g, "well");
    }

    @Test
    void tetris() throws Exception {
        TetrisGame g = new TetrisGame();
        int[][] w = piece(g, 4, 1, H);
        // At 0 lines the interval is 10, so nine ticks leave the piece on row 1 and the tenth
        // moves it.
        ticks(g, 9);
        assertEquals(1, f(g, "pieceY"));
        g.tick();
        assertEquals(2, f(g, "pieceY"));
        // 50 lines give 10 - 10 = 0, raised to the floor of 2; the counter goes from 10 to 12, so
        // two ticks move the piece again.
        f(g, "lines", 50);
        ticks(g, 2);
        assertEquals(3, f(g, "pieceY"));
        // With cells from x - 1 to x + 2, the pivot stays between 1 and 7 in the 10-wide well.
        for (int i = 0; i < 9; i++) {
            g.key(L);
        }
        assertEquals(1, f(g, "pieceX"));
        for (int i = 0; i < 9; i++) {
            g.key(R);
        }
        assertEquals(7, f(g, "pieceX"));
        g.key(U);
        assertArrayEquals(V, (int[][]) f(g, "cells"));
        g.key(R);
        g.key(R);
        // Once the vertical piece sits at x 9, turning back would need columns 8 to 11, so the
        // turn is refused.
        g.key(U);
        assertArrayEquals(V, (int[][]) f(g, "cells"));
        piece(g, 5, 3, V);
        // Turning at (5, 3) would cover (3, 3), now filled, so the piece stays vertical.
        w[3][3] = 1;
        g.key(U);
        assertArrayEquals(V, (int[][]) f(g, "cells"));
        assertTrue(g.key(D));
        assertEquals(4, f(g, "pieceY"));
        // A vertical piece at pivot row 17 already touches row 19, so a soft drop locks it:
        // w[19][0] becomes type 0 + 1, and the next piece spawns on row 1.
        piece(g, 0, 17, V);
        g.key(D);
        assertEquals(1, w[19][0]);
        assertEquals(1, f(g, "pieceY"));
        int[][] o = {{0, -1}, {1, -1}, {0, 0}, {1, 0}};
        piece(g, 4, 1, o);
        // Type 1 is the O piece, which rotate leaves unturned.
        f(g, "type", 1);
        g.key(U);
        assertArrayEquals(o, (int[][]) f(g, "cells"));
        assertFalse(g.key('B'));

        // Columns 1 to 9 of the bottom k rows are filled and the hard-dropped vertical piece fills
        // column 0, so exactly k rows clear. The marker at (15, 5) drops k rows, and the last
        // round leaves 800 points and 4 lines for the header.
        for (int k = 1; k < 5; k++) {
            g = new TetrisGame();
            w = piece(g, 0, 1, V);
            for (int r = 20 - k; r < 20; r++) {
                Arrays.fill(w[r], 1, 10, 2);
            }
            w[15][5] = 3;
            g.key(SP);
            assertEquals(new int[]{100, 300, 500, 800}[k - 1], g.score());
            assertEquals(k, f(g, "lines"));
            assertEquals(3, w[15 + k][5]);
            assertEquals(0, w[15][5]);
        }
        assertTrue(draw(g).startsWith("TETRIS  score: 800  lines: 4 "));
    }

    static long zeros(int[][] b) {
        return Arrays.stream(b).flatMapToInt(Arrays::stream).filter(v -> v == 0).count();
    }

    @Test
    void game2048() throws Exception {
        Game2048 g = new Game2048();
        int[][] b = (int[][]) f(g, "board");
        // For each of left, right, up and down, four cells in a line ordered from the wall the
        // tiles slide toward; three 2s fill all but the first, so the two nearest the wall merge
        // into 4 and the third lands next to it.
        int[][][] p = {{{0, 0}, {0, 1}, {0, 2}, {0, 3}}, {{0, 3}, {0, 2}, {0, 1}, {0, 0}},
            {{0, 0}, {1, 0}, {2, 0}, {3, 0}}, {{3, 0}, {2, 0}, {1, 0}, {0, 0}}};
        int[] keys = {L, R, U, D};
        for (int d = 0; d < 4; d++) {
            for (int[] r : b) {
                Arrays.fill(r, 0);
            }
            for (int i = 1; i < 4; i++) {
                b[p[d][i][0]][p[d][i][1]] = 2;
            }
            assertTrue(g.key(keys[d]));
            assertEquals(4, b[p[d][0][0]][p[d][0][1]]);
            assertEquals(2, b[p[d][1][0]][p[d][1][1]]);
        }
        // Four merges of 2 + 2 score 4 each.
        assertEquals(16, g.score());
        b[0] = new int[]{2, 4, 8, 16};
        b[1] = new int[]{2, 2, 2, 0};
        b[2] = new int[]{2, 2, 4, 4};
        b[3] = new int[]{32, 64, 128, 256};
        // Row 1 becomes 4, 2 and row 2 becomes 4, 8, adding 16 to reach 32; four cells are
        // emptied, and 3 zeros remain because one new tile is added after the move.
        g.key(L);
        assertArrayEquals(new int[]{4, 2, 4, 8}, new int[]{b[1][0], b[1][1], b[2][0], b[2][1]});
        assertEquals(3, zeros(b));
        assertEquals(32, g.score());
        assertTrue(draw(g).startsWith("2048  score: 32"));
        for (int[] r : b) {
            Arrays.fill(r, 0);
        }
        b[0][0] = 2;
        // A lone tile already against the wall cannot move; key still returns true, but no tile is
        // added, so 15 cells stay empty.
        assertTrue(g.key(L));
        assertEquals(15, zeros(b));
        assertFalse(g.key(SP));
    }

    @Test
    void breakout() throws Exception {
        BreakoutGame g = new BreakoutGame();
        g.key(L);
        ticks(g, 25);
        // Before launch the ball rides with the paddle, so the paddle stopping at 0 leaves the
        // ball at (14, 110).
        assertEquals(0f, f(g, "paddleX"));
        assertEquals(14f, f(g, "ballX"));
        assertEquals(110f, f(g, "ballY"));
        g.key(R);
        ticks(g, 40);
        assertEquals(132f, f(g, "paddleX"));
        assertTrue(g.key(SP));
        g.tick();
        // Launching moves the ball up by 1.8 on the next tick.
        assertEquals(108.2f, (float) f(g, "ballY"), 1e-3);
        boolean[][] b = (boolean[][]) f(g, "bricks");
        for (int i = 0; i < 2; i++) {
            if (i > 0) {
                for (boolean[] r : b) {
                    Arrays.fill(r, false);
                }
                b[4][4] = true;
                f(g, "remaining", 1);
            }
            // Moving the ball 16 units right moves the hit from b[4][3] to b[4][4]; each hit
            // reverses the vertical speed and scores 10, and clearing the last brick ends the game
            // with "CLEARED!".
            f(g, "ballX", 50f + 16 * i);
            f(g, "ballY", 45f);
            f(g, "velX", 0f);
            f(g, "velY", -1.8f);
            assertFalse(g.isGameOver());
            g.tick();
            assertFalse(b[4][3 + i]);
            assertEquals(1.8f, f(g, "velY"));
            assertEquals(10 + 10 * i, g.score());
        }
        assertTrue(g.isGameOver());
        assertTrue(draw(g).contains("CLEARED! 20"));
    }
}
