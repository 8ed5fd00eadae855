/*
 * Plays the games end to end through the example host's terminal: a booted computer starts a game
 * by command, and lines of keys, ticks and screen dumps drive it. Assertions match the printed
 * screen lines, the exit messages and the high-score notices. until repeats a batch of lines until
 * the screen matches a pattern, and breakoutFirstBrick gives a run that reliably scores 10. The
 * high-score case also checks that bests persist per game.
 */
package com.quaretix.computers;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tests the games list, the five games, high scores and the Konami code through the example host. */
class GamesTest {
    @TempDir
    Path dir;

    /** Boots a computer and starts the game, checking its header. */
    TestHost play(String game, String header) throws Exception {
        TestHost t = new TestHost(dir);
        t.boot();
        assertTrue(t.terminal(game).contains("| " + header), header);
        return t;
    }

    /** Runs the lines (the last one {@code screen}) until the output matches the pattern. */
    static void until(TestHost t, String re, String... lines) {
        for (int i = 0; i < 3000; i++) {
            // Each round runs the whole batch once and tests the output; after 3000 rounds without
            // a match the test fails with the pattern.
            if (Pattern.compile(re).matcher(t.run(lines)).find()) {
                return;
            }
        }
        fail(re);
    }

    static void quit(TestHost t, String key, String game) {
        // Pressing the key must print the exit line with the score.
        assertTrue(t.run("key " + key, "screen").contains("[" + game + " exited - score "));
    }

    @Test
    void gamesListsTheFiveGamesWithTheirBests() throws Exception {
        TestHost t = new TestHost(dir);
        t.boot();
        String s = t.terminal("games");
        for (String g : "snake pong tetris 2048 breakout".split(" ")) {
            // Names are padded to 10 characters before "best:", e.g. "snake" followed by five
            // spaces.
            assertTrue(s.contains("|   " + g + " ".repeat(10 - g.length()) + "best: 0\n"), g);
        }
    }

    @Test
    void snakeTurnsUpAndHitsTheWall() throws Exception {
        TestHost t = play("snake", "SNAKE  score: 0 ");
        // After turning up the snake survives 32 ticks and hits the wall within 4 more.
        assertFalse(t.run("key up", "tick 32", "screen").contains("GAME OVER"));
        assertTrue(t.run("tick 4", "screen").contains("GAME OVER - score "));
        quit(t, "q", "snake");
    }

    @Test
    void pongPlaysToFivePoints() throws Exception {
        TestHost t = play("pong", "PONG  you 0 : 0 cpu ");
        // Either side reaching 5 must be followed by the matching winner line.
        until(t, "you (5 : \\d|\\d : 5) cpu.*\n\\| (YOU WIN!|CPU WINS\\.) Q to exit", "key w", "tick 20", "screen");
        quit(t, "escape", "pong");
    }

    @Test
    void tetrisDropsPiecesUntilTheWellIsFull() throws Exception {
        TestHost t = play("tetris", "TETRIS  score: 0  lines: 0 ");
        // Hard-dropping every piece at the spawn column never fills a row, so the game ends with
        // score 0.
        until(t, "GAME OVER - score 0", "key space", "screen");
        quit(t, "q", "tetris");
    }

    @Test
    void game2048SlidesUntilNoMoveIsLeft() throws Exception {
        TestHost t = play("2048", "2048  score: 0");
        until(t, "GAME OVER - [1-9]\\d* - Q", "key left", "key down", "key right", "key up", "screen");
        quit(t, "escape", "2048");
    }

    @Test
    void breakoutHitsABrickAndLosesThreeBalls() throws Exception {
        TestHost t = play("breakout", "BREAKOUT  score: 0   balls: 3 ");
        assertTrue(t.run("key space", "tick 60", "screen").contains("| BREAKOUT  score: 10   balls: 3 "));
        // Matches a lost last ball followed by the game over line, or a cleared wall.
        until(t, "balls: 0 .*\n(.*\n)*\\| GAME OVER|CLEARED!", "key space", "tick 50", "screen");
        quit(t, "q", "breakout");
    }

    /** Starts Breakout and quits once the launched ball has broken its first brick. */
    static String breakoutFirstBrick(TestHost t) {
        t.terminal("breakout");
        return t.run("key space", "tick 60", "key q", "screen");
    }

    @Test
    void highScoresKeepTheBestPerGame() throws Exception {
        TestHost t = new TestHost(dir);
        t.boot();
        String s = breakoutFirstBrick(t);
        assertTrue(s.matches("(?s).*\\[breakout exited - score 10].*\\*\\*\\* NEW BREAKOUT HIGH SCORE: 10 \\*\\*\\*.*"), s);
        t.terminal("2048");
        until(t, "GAME OVER - [1-9]", "key left", "key down", "key right", "key up", "screen");
        s = t.run("tick", "key q", "screen");
        // The backreference requires the exit score to equal the new high score.
        Matcher m = Pattern.compile("NEW 2048 HIGH SCORE: (\\d+) \\*\\*\\*\n(.*\n)*\\| \\[2048 exited - score \\1]").matcher(s);
        assertTrue(m.find(), s);
        t.terminal("clear");
        // A second run scoring 10 ties the best, so no high-score notice appears.
        s = breakoutFirstBrick(t);
        assertTrue(s.contains("[breakout exited - score 10]"));
        assertFalse(s.contains("HIGH SCORE"));
        // The bests are read after escape and a fresh use of the block at 1 64 0; pong was never
        // played and stays at 0.
        t.run("key escape", "use 1 64 0");
        s = t.terminal("games");
        assertTrue(s.contains("breakout  best: 10\n") && s.contains("2048      best: " + m.group(1) + "\n")
                && s.contains("pong      best: 0\n"), s);
    }

    @Test
    void konamiCodeTogglesRainbowMode() throws Exception {
        TestHost t = new TestHost(dir);
        t.boot();
        String[] k = "key up,key up,key down,key down,key left,key right,key left,key right,key b,key a,screen"
                .split(",");
        // The same sequence turns rainbow mode on the first time and off the second.
        assertTrue(t.run(k).contains("RAINBOW MODE: ON"));
        assertTrue(t.run(k).contains("| [rainbow mode off - back to regulation green]"));
    }
}
