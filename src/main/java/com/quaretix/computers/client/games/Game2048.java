/*
 * Plays 2048 on a 4 by 4 int board, where 0 means empty. key() maps a direction to 0-3. move()
 * reads each row or column through read() so that collapse() always slides toward index 0, then
 * stores the result through write(). Only a move that changed something spawns a tile, after which
 * movesLeft() decides whether the game is over. Reaching 2048 sets won without ending play.
 */
package com.quaretix.computers.client.games;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_327;
import net.minecraft.class_332;
import org.lwjgl.glfw.GLFW;

/** In-screen 2048. Slide tiles, merge equal ones, chase 2048. */
@Environment(EnvType.CLIENT)
public class Game2048 implements MiniGame {
    private static final int N = 4;
    private final Random random = new Random();
    private final int[][] board = new int[N][N];
    private int score = 0;
    private boolean gameOver = false;
    private boolean won = false;

    public Game2048() {
        addTile();
        addTile();
    }

    @Override
    public String id() {
        return "2048";
    }

    /** Spawn a 2 (90%) or a 4 (10%) in a random empty cell. */
    private void addTile() {
        // Counts the empty cells first, then fills the target-th empty cell in row-major order; a
        // full board gets no tile.
        int free = 0;
        for (int[] row : board) {
            for (int v : row) if (v == 0) free++;
        }
        if (free == 0) return;
        int target = random.nextInt(free);
        int seen = 0;
        // nextInt(10) is 0 one time in ten, which gives the 10% chance of a 4.
        int value = random.nextInt(10) == 0 ? 4 : 2;
        for (int r = 0; r < N; r++) {
            for (int c = 0; c < N; c++) {
                // seen advances only on empty cells, so with target 2 the third empty cell found
                // is filled.
                if (board[r][c] == 0 && seen++ == target) {
                    board[r][c] = value;
                    return;
                }
            }
        }
    }

    /** Slide one row towards index 0, merging like tiles. */
    private int[] collapse(int[] line) {
        int[] out = new int[N];
        int idx = 0;
        // pending holds a tile waiting for a possible partner. A merged tile is written at once
        // and clears pending, so it cannot merge again in the same move; [2,2,2,0] gives [4,2,0,0]
        // and [2,2,4,4] gives [4,8,0,0].
        int pending = 0;
        for (int v : line) {
            if (v == 0) continue;
            if (pending == 0) {
                pending = v;
            } else if (pending == v) {
                out[idx++] = pending * 2;
                score += pending * 2;
                if (pending * 2 == 2048) won = true;
                pending = 0;
            } else {
                out[idx++] = pending;
                pending = v;
            }
        }
        if (pending != 0) out[idx] = pending;
        return out;
    }

    /**
     * Move the whole board. dir: 0=left, 1=right, 2=up, 3=down. Transposes /
     * reverses so every move is "collapse towards index 0 of a row".
     */
    private boolean move(int dir) {
        boolean moved = false;
        for (int i = 0; i < N; i++) {
            int[] line = new int[N];
            for (int j = 0; j < N; j++) {
                line[j] = read(i, j, dir);
            }
            int[] collapsed = collapse(line);
            for (int j = 0; j < N; j++) {
                // Compares the normalised line with its collapsed form, so a move that changes
                // nothing reports false and spawns no tile.
                if (line[j] != collapsed[j]) moved = true;
                write(i, j, dir, collapsed[j]);
            }
        }
        return moved;
    }

    // map (i,j) of the normalised row into the real board so one collapse()
    // handles all four directions
    private int read(int i, int j, int dir) {
        return switch (dir) {
            case 0 -> board[i][j];           // left
            case 1 -> board[i][N - 1 - j];   // right
            // For up, line j of column i is board[j][i]; down reads the same column from the
            // bottom, so index 0 is always the edge the tiles slide toward.
            case 2 -> board[j][i];           // up
            default -> board[N - 1 - j][i];  // down
        };
    }

    /**
     * Must mirror read() exactly, so each value lands back where the matching read took it from.
     */
    private void write(int i, int j, int dir, int v) {
        switch (dir) {
            case 0 -> board[i][j] = v;
            case 1 -> board[i][N - 1 - j] = v;
            case 2 -> board[j][i] = v;
            default -> board[N - 1 - j][i] = v;
        }
    }

    private boolean movesLeft() {
        for (int r = 0; r < N; r++) {
            for (int c = 0; c < N; c++) {
                if (board[r][c] == 0) return true;
                // Only the right and down neighbours are compared, which together cover every
                // adjacent pair once.
                if (c + 1 < N && board[r][c] == board[r][c + 1]) return true;
                if (r + 1 < N && board[r][c] == board[r + 1][c]) return true;
            }
        }
        return false;
    }

    @Override
    public void tick() {
        // turn-based: nothing to animate
    }

    @Override
    public boolean key(int keyCode) {
        if (gameOver) return false;
        int dir = switch (keyCode) {
            case GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_A -> 0;
            case GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_D -> 1;
            case GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_W -> 2;
            case GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_S -> 3;
            default -> -1;
        };
        if (dir < 0) return false;
        if (move(dir)) {
            addTile();
            // won does not stop play; the game ends only on a board with no empty cell and no
            // equal neighbours.
            if (!movesLeft()) gameOver = true;
        }
        return true;
    }

    @Override
    public void render(class_332 g, class_327 tr, int x, int y, int w, int h) {
        final int GREEN = 0xFF55FF55, DIM = 0xFF2E8B2E;
        // Fits four tiles into the area minus margins, with a floor of 14 px; for example, w 120
        // and h 96 give min(25, 20) = 20.
        int size = Math.min((w - 20) / N, (h - 16) / N);
        if (size < 14) size = 14;
        int boardX = x + (w - size * N) / 2;
        int boardY = y + 14;

        g.method_51433(tr, "2048  score: " + score
                + (won ? "  YOU WIN!" : "") , x + 2, y + 2, GREEN, false);

        g.method_25294(boardX - 2, boardY - 2, boardX + size * N + 2, boardY + size * N + 2, 0xFF0E2A14);
        for (int r = 0; r < N; r++) {
            for (int c = 0; c < N; c++) {
                int x0 = boardX + c * size, y0 = boardY + r * size;
                int v = board[r][c];
                g.method_25294(x0 + 1, y0 + 1, x0 + size - 1, y0 + size - 1, tileColor(v));
                if (v != 0) {
                    String s = Integer.toString(v);
                    g.method_51433(tr, s, x0 + (size - tr.method_1727(s)) / 2,
                            y0 + (size - tr.field_2000) / 2, v <= 4 ? 0xFF204020 : 0xFF08130A, false);
                }
            }
        }
        if (gameOver) {
            String msg = "GAME OVER - " + score + " - Q to exit";
            g.method_51433(tr, msg, x + (w - tr.method_1727(msg)) / 2, boardY + size * N + 4,
                    0xFFFF5555, false);
        } else {
            g.method_51433(tr, "arrows/WASD to slide, Q to quit", x + 2, boardY + size * N + 4, DIM, false);
        }
    }

    /** Tile colour brightens with the tile's value. */
    private int tileColor(int v) {
        if (v == 0) return 0xFF071407;
        // step is log2 of the value, capped at 11; 8 gives step 3 (red 66, green 108), and 2048
        // gives red 242 and green 236.
        int step = Math.min(11, Integer.numberOfTrailingZeros(v));
        int g = 60 + step * 16;
        int r = step * 22;
        return 0xFF000000 | (Math.min(255, r) << 16) | (Math.min(255, g) << 8) | 0x22;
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
