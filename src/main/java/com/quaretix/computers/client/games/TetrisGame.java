package com.quaretix.computers.client.games;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_327;
import net.minecraft.class_332;
import org.lwjgl.glfw.GLFW;

/** Falling-block puzzle: steer tetrominoes into a 10 x 20 well and clear full rows. */
@Environment(EnvType.CLIENT)
public class TetrisGame implements MiniGame {
    /**
     * Well size in cells; row 0 is the top.
     */
    private static final int W = 10, H = 20;
    /**
     * Cell offsets {x, y} from the pivot for I, O, T, S, Z, J, L. Cells sit in rows -1 and 0, so a
     * piece spawned with its pivot on row 1 fills the top two rows and still has room to turn.
     */
    private static final int[][][] SHAPES = {
            {{-1, 0}, {0, 0}, {1, 0}, {2, 0}},
            {{0, -1}, {1, -1}, {0, 0}, {1, 0}},
            {{-1, 0}, {0, 0}, {1, 0}, {0, -1}},
            {{-1, 0}, {0, 0}, {0, -1}, {1, -1}},
            {{-1, -1}, {0, -1}, {0, 0}, {1, 0}},
            {{-1, -1}, {-1, 0}, {0, 0}, {1, 0}},
            {{1, -1}, {-1, 0}, {0, 0}, {1, 0}},
    };
    private static final int O_PIECE = 1;
    private static final int[] COLORS = {0xFF33FFFF, 0xFFFFFF33, 0xFFCC55FF, 0xFF33FF66, 0xFFFF5555, 0xFF5577FF, 0xFFFFAA33};
    /**
     * Score for clearing 0..4 rows with one piece.
     */
    private static final int[] LINE_SCORES = {0, 100, 300, 500, 800};

    private final Random random = new Random();
    /**
     * Indexed as well[row][col]: 0 is empty, otherwise piece type + 1 (for its colour).
     */
    private final int[][] well = new int[H][W];
    private int[][] cells;
    private int type, pieceX, pieceY;
    private int score = 0, lines = 0;
    private int tickCounter = 0;
    private boolean gameOver = false;

    public TetrisGame() {
        spawn();
    }

    @Override public String id() {
        return "tetris";
    }

    /**
     * New random piece at the top middle; if it overlaps locked cells the game is over.
     */
    private void spawn() {
        type = random.nextInt(SHAPES.length);
        cells = new int[4][];
        for (int i = 0; i < 4; i++) {
            cells[i] = SHAPES[type][i].clone();
        }
        pieceX = W / 2 - 1;
        pieceY = 1;
        if (!fits(cells, pieceX, pieceY)) {
            gameOver = true;
        }
    }

    private boolean fits(final int[][] shape, final int px, final int py) {
        for (int[] c : shape) {
            int cx = px + c[0], cy = py + c[1];
            if (cx < 0 || cx >= W || cy < 0 || cy >= H || well[cy][cx] != 0) {
                return false;
            }
        }
        return true;
    }

    private boolean tryMove(final int dx, final int dy) {
        if (!fits(cells, pieceX + dx, pieceY + dy)) {
            return false;
        }
        pieceX += dx;
        pieceY += dy;
        return true;
    }

    /**
     * Turns the piece 90 degrees clockwise about its pivot: (x, y) becomes (-y, x), so right
     * {1, 0} becomes down {0, 1}. A turn that would overlap or leave the well is refused.
     */
    private void rotate() {
        if (type == O_PIECE) {
            return;
        }
        int[][] turned = new int[4][];
        for (int i = 0; i < 4; i++) {
            turned[i] = new int[]{-cells[i][1], cells[i][0]};
        }
        if (fits(turned, pieceX, pieceY)) {
            cells = turned;
        }
    }

    /** One row down, or lock the piece when it cannot fall further. */
    private void step() {
        if (!tryMove(0, 1)) {
            lock();
        }
    }

    private void lock() {
        for (int[] c : cells) {
            well[pieceY + c[1]][pieceX + c[0]] = type + 1;
        }
        // Rows are compacted bottom-up: kept rows move down to dst, full ones are skipped, and the
        // freed rows at the top are replaced by empty ones.
        int dst = H - 1, cleared = 0;
        for (int src = H - 1; src >= 0; src--) {
            boolean full = true;
            for (int v : well[src]) {
                if (v == 0) {
                    full = false;
                    break;
                }
            }
            if (full) {
                cleared++;
            } else {
                well[dst--] = well[src];
            }
        }
        for (int r = dst; r >= 0; r--) {
            well[r] = new int[W];
        }
        score += LINE_SCORES[cleared];
        lines += cleared;
        spawn();
    }

    @Override
    public void tick() {
        if (gameOver) {
            return;
        }
        // One row every 10 client ticks at start, one tick quicker per 5 lines, never under 2.
        int interval = Math.max(2, 10 - lines / 5);
        if (++tickCounter % interval != 0) {
            return;
        }
        step();
    }

    @Override
    public boolean key(final int keyCode) {
        // Keys are ignored after game over and return false, so the host screen still sees them.
        if (gameOver) {
            return false;
        }
        switch (keyCode) {
            case GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_LEFT -> tryMove(-1, 0);
            case GLFW.GLFW_KEY_D, GLFW.GLFW_KEY_RIGHT -> tryMove(1, 0);
            case GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_UP -> rotate();
            case GLFW.GLFW_KEY_S, GLFW.GLFW_KEY_DOWN -> step();
            case GLFW.GLFW_KEY_SPACE -> {
                // Hard drop: fall as far as possible, then lock at once.
                while (tryMove(0, 1)) {
                    // keep falling
                }
                lock();
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void render(final class_332 g, final class_327 tr, final int x, final int y, final int w, final int h) {
        // Cell size is a whole number of pixels; 12 px are reserved for the header line.
        int cell = Math.min(w / W, (h - 12) / H);
        int ox = x + (w - cell * W) / 2;
        int oy = y + 12;
        // When cells are wider than 3 px, a 1 px inset separates the blocks visually.
        int inset = cell > 3 ? 1 : 0;
        g.method_51433(tr, "TETRIS  score: " + score + "  lines: " + lines
                + "   (<- -> move, up turn, space drop, Q=quit)", x + 2, y + 2, 0xFF55FF55, false);
        g.method_25294(ox - 1, oy - 1, ox + W * cell + 1, oy + H * cell + 1, 0xFF103010);
        g.method_25294(ox, oy, ox + W * cell, oy + H * cell, 0xFF071407);
        for (int r = 0; r < H; r++) {
            for (int c = 0; c < W; c++) {
                if (well[r][c] != 0) {
                    g.method_25294(ox + c * cell + inset, oy + r * cell + inset,
                            ox + (c + 1) * cell, oy + (r + 1) * cell, COLORS[well[r][c] - 1]);
                }
            }
        }
        for (int[] c : cells) {
            int cx = pieceX + c[0], cy = pieceY + c[1];
            g.method_25294(ox + cx * cell + inset, oy + cy * cell + inset,
                    ox + (cx + 1) * cell, oy + (cy + 1) * cell, COLORS[type]);
        }
        if (gameOver) {
            String msg = "GAME OVER - score " + score + " - Q to exit";
            g.method_51433(tr, msg, x + (w - tr.method_1727(msg)) / 2, oy + (H * cell - tr.field_2000) / 2, 0xFFFF5555, false);
        }
    }

    @Override public boolean isGameOver() {
        return gameOver;
    }

    @Override public int score() {
        return score;
    }
}
