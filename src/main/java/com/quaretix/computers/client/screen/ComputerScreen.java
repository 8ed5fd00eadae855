/*
 * Drives a text terminal screen for one computer whose name, position, lock flag, boot count,
 * message and high scores arrive in the payload. Typed characters build an input line, and Enter
 * runs a few commands locally and sends every other line to the server. A running game or browser
 * view takes over both keyboard input and the content area until it closes. A per-tick counter
 * drives the active game or browser, the cursor blink and the rainbow colours, and each game's
 * score is sent at most once.
 */
package com.quaretix.computers.client.screen;

import com.quaretix.computers.client.browser.BrowserView;
import com.quaretix.computers.client.games.BreakoutGame;
import com.quaretix.computers.client.games.Game2048;
import com.quaretix.computers.client.games.MiniGame;
import com.quaretix.computers.client.games.PongGame;
import com.quaretix.computers.client.games.SnakeGame;
import com.quaretix.computers.client.games.TetrisGame;
import com.quaretix.computers.net.ModPayloads;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/**
 * The computer UI: a green-on-black terminal inside a bezel. Shell commands
 * render locally or go to the server; "browse" swaps in the web view; games
 * take over the content area.
 */
@Environment(EnvType.CLIENT)
public class ComputerScreen extends class_437 {
    /**
     * Cap on stored output lines; print drops the oldest lines beyond it.
     */
    private static final int MAX_SCROLLBACK = 400;
    private static final int GREEN = 0xFF55FF55;
    private static final int DIM_GREEN = 0xFF2E8B2E;
    // Konami code toggles rainbow mode.
    private static final int[] KONAMI = {
            GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_DOWN,
            GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_RIGHT,
            GLFW.GLFW_KEY_B, GLFW.GLFW_KEY_A
    };

    private final ModPayloads.OpenComputerPayload computer;
    /**
     * Scrollback, oldest first, already wrapped so no entry is longer than 88 characters.
     */
    private final List<String> lines = new ArrayList<>();
    /**
     * Submitted commands, newest first, capped at 50, with duplicates kept.
     */
    private final Deque<String> history = new ArrayDeque<>();
    private final StringBuilder input = new StringBuilder();
    /**
     * Best score per game id, filled from the payload and raised locally after each submission.
     */
    private final Map<String, Integer> bests = new LinkedHashMap<>();
    /**
     * Holds the unsent input saved whenever Up or Down moves off the live line; it is restored when
     * browsing returns to index -1.
     */
    private String savedInput = null;
    /**
     * -1 means the live input line; 0 is the newest history entry.
     */
    private int historyIndex = -1;
    /**
     * How many lines the view is scrolled up from the newest; 0 shows the bottom.
     */
    private int scrollOffset = 0;
    /**
     * Counts screen ticks for the cursor blink and the rainbow hues.
     */
    private int ticks = 0;
    /**
     * Set once a game's score has been sent, so that tick and endGame do not send it twice.
     */
    private boolean submittedScore = false;
    private boolean locked;
    private MiniGame game = null;
    private BrowserView browser = null;
    private int konamiProgress = 0;
    private boolean rainbow = false;

    public ComputerScreen(ModPayloads.OpenComputerPayload payload) {
        super(class_2561.method_43470(payload.computerName()));
        this.computer = payload;
        this.locked = payload.locked();
        parseScores(payload.highScores());
        print("LaughOS(TM) 1.21 \"Chuckle\" - " + payload.computerName());
        print("boot #" + payload.bootCount() + " | mem check: 640K OK | humor drivers: LOADED");
        print("");
        // A locked computer shows the unlock hint instead of the message of the day.
        if (locked) {
            print("\ud83d\udd12 this computer is LOCKED. type: unlock <password>");
        } else {
            printBlock(payload.motd());
        }
        print("");
        print("type 'help' for commands, 'games' to play, 'browse' for the web.");
    }

    /**
     * Reads a list of "name=score" pairs separated by semicolons: "snake=12;pong=x;=3" stores only
     * snake=12, because the bad number is skipped and a pair with no name fails the eq > 0 test. A
     * repeated name keeps its last value.
     */
    private void parseScores(String encoded) {
        if (encoded == null || encoded.isBlank()) {
            return;
        }
        for (String pair : encoded.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    bests.put(pair.substring(0, eq), Integer.parseInt(pair.substring(eq + 1)));
                } catch (NumberFormatException ignored) {
                }
            }
        }
    }

    private int best(String game) {
        return bests.getOrDefault(game, 0);
    }

    public void printBlock(String text) {
        // The -1 limit keeps trailing empty pieces, so "a\n" prints "a" and then a blank line.
        for (String line : text.split("\n", -1)) {
            print(line);
        }
        // Block output snaps the view back to the newest lines; plain print leaves the scroll
        // position alone.
        scrollOffset = 0;
    }

    private void print(String line) {
        int maxChars = 88;
        // Wraps at 88 characters and indents each continuation by two spaces: a 100-character line
        // becomes 88 characters, then "  " plus the last 12.
        while (line.length() > maxChars) {
            lines.add(line.substring(0, maxChars));
            line = "  " + line.substring(maxChars);
        }
        lines.add(line);
        // Trims from the front so the newest output survives.
        while (lines.size() > MAX_SCROLLBACK) {
            lines.removeFirst();
        }
    }

    private void submit() {
        // Input and history browsing are reset before the empty check, so Enter on a blank line
        // still leaves history browsing.
        String cmd = input.toString().strip();
        input.setLength(0);
        savedInput = null;
        historyIndex = -1;
        if (cmd.isEmpty()) {
            return;
        }
        print("> " + cmd);
        history.addFirst(cmd);
        while (history.size() > 50) {
            history.removeLast();
        }

        // Only the first word is the verb, and only it is lowercased; the rest keeps its case, and
        // the server receives the whole stripped line.
        String[] parts = cmd.split("\\s+", 2);
        String verb = parts[0].toLowerCase(Locale.ROOT);
        switch (verb) {
            case "clear", "cls" -> {
                lines.clear();
                scrollOffset = 0;
            }
            case "exit", "quit", "shutdown" -> this.method_25419();
            // Lists each game with its best score from the bests map, showing 0 for a game never
            // scored.
            case "games" -> printBlock("""
                    LaughArcade(TM):
                      snake     best: %d
                      pong      best: %d
                      tetris    best: %d
                      2048      best: %d
                      breakout  best: %d
                    type a game name to play. Q quits a game."""
                    .formatted(best("snake"), best("pong"), best("tetris"), best("2048"), best("breakout")));
            case "snake" -> startGame(new SnakeGame());
            case "pong" -> startGame(new PongGame());
            case "tetris" -> startGame(new TetrisGame());
            case "2048" -> startGame(new Game2048());
            case "breakout" -> startGame(new BreakoutGame());
            case "browse", "web", "www" -> {
                // Any text after the verb is handed to the browser as its argument; otherwise it
                // gets null.
                this.browser = new BrowserView(computer.pos(), parts.length > 1 ? parts[1] : null);
                this.scrollOffset = 0;
            }
            case "settings", "config" -> this.field_22787.method_1507(new ConfigScreen(this));
            default -> {
                // Everything else goes to the server.
                ClientPlayNetworking.send(new ModPayloads.TerminalCommandPayload(computer.pos(), cmd));
                return;
            }
        }
    }

    /**
     * Starts a fresh run; resetting submittedScore lets the new game send its own score.
     */
    private void startGame(MiniGame newGame) {
        this.game = newGame;
        this.submittedScore = false;
    }

    /**
     * Sends a positive score not yet sent, then prints the result line and clears the game;
     * quitEarly only picks the wording.
     */
    private void endGame(boolean quitEarly) {
        if (game == null) {
            return;
        }
        if (!submittedScore && game.score() > 0) {
            submitScore();
        }
        print(quitEarly ? "[" + game.id() + " exited - score " + game.score() + "]"
                : "[" + game.id() + " over - score " + game.score() + "]");
        game = null;
    }

    private void submitScore() {
        // This is the only place a score is sent, and it marks the score as sent so neither tick
        // nor endGame repeats it.
        ClientPlayNetworking.send(new ModPayloads.HighScorePayload(computer.pos(), game.id(), game.score()));
        submittedScore = true;
        bests.merge(game.id(), game.score(), Math::max); // optimistic local update
    }

    /**
     * Pages that arrive after the browser has closed are dropped.
     */
    public void deliverBrowserPage(ModPayloads.BrowserPagePayload page) {
        if (browser != null) {
            browser.deliverPage(page);
        }
    }

    @Override
    public boolean method_25404(final class_11908 event) {
        // comp_4795() supplies the key code; keys that are not handled fall through to the
        // superclass.
        if (handleKey(event.comp_4795())) {
            return true;
        }
        return super.method_25404(event);
    }

    @Override
    public boolean method_25400(final class_11905 event) {
        // Typed characters go to the browser while it is open, are swallowed while a game runs,
        // and otherwise extend the input line.
        char chr = (char) event.comp_4793();
        if (browser != null) {
            return browser.charTyped(chr);
        }
        if (game != null) {
            return false;
        }
        // Accepts codes from space upward except 127 and stops at 200 characters; anything else
        // goes to the superclass.
        if (chr >= 32 && chr != 127 && input.length() < 200) {
            input.append(chr);
            return true;
        }
        return super.method_25400(event);
    }

    /** Routes a key press to the browser, the running game or the shell. */
    private boolean handleKey(int keyCode) {
        // The browser consumes every key, Escape included, and after each key it is asked whether
        // it wants to close.
        if (browser != null) {
            browser.key(keyCode);
            if (browser.exitRequested()) {
                browser = null;
                print("[browser closed]");
            }
            return true;
        }
        // Keys are tracked during games and in the shell alike, so arrow keys used to play or to
        // browse history can still complete the sequence.
        trackKonami(keyCode);
        if (game != null) {
            // Q and Escape quit the game here before it sees them, so games never receive those
            // keys.
            if (keyCode == GLFW.GLFW_KEY_Q || keyCode == GLFW.GLFW_KEY_ESCAPE) {
                endGame(true);
                return true;
            }
            return game.key(keyCode);
        }
        switch (keyCode) {
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                submit();
                return true;
            }
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (!input.isEmpty()) {
                    input.deleteCharAt(input.length() - 1);
                }
                return true;
            }
            case GLFW.GLFW_KEY_DOWN -> {
                browseHistory(-1);
                return true;
            }
            // Up moves toward older commands (+1) and Down toward the live line (-1).
            case GLFW.GLFW_KEY_UP -> {
                browseHistory(1);
                return true;
            }
            case GLFW.GLFW_KEY_PAGE_UP -> {
                // Scrolls up 5 lines but stops where 5 lines remain on screen: with 12 lines the
                // offset tops out at 7.
                scrollOffset = Math.min(scrollOffset + 5, Math.max(0, lines.size() - 5));
                return true;
            }
            case GLFW.GLFW_KEY_PAGE_DOWN -> {
                scrollOffset = Math.max(0, scrollOffset - 5);
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    private void browseHistory(int direction) {
        if (history.isEmpty()) {
            return;
        }
        // Copies the deque so entries can be read by index, with 0 the newest.
        List<String> list = new ArrayList<>(history);
        // Saves the live input whenever a key moves from it, so Down on the live line puts it back.
        if (historyIndex == -1) {
            savedInput = input.toString();
        }
        // Example with history [ls, help]: from the live line, Up gives index 0 "ls" and Up again
        // gives "help"; Down twice returns to -1 and restores savedInput.
        historyIndex = class_3532.method_15340(historyIndex + direction, -1, list.size() - 1);
        input.setLength(0);
        input.append(historyIndex == -1 ? savedInput : list.get(historyIndex));
    }

    private void trackKonami(int keyCode) {
        // A wrong key restarts the match, counting as the first step only if that key is itself
        // Up, so after Up Up Up the progress is 1 rather than 2.
        if (keyCode == KONAMI[konamiProgress]) {
            konamiProgress++;
            if (konamiProgress == KONAMI.length) {
                konamiProgress = 0;
                rainbow = !rainbow;
                // Each completion flips the mode and prints the banner for the new state.
                printBlock(rainbow
                        ? "##################################################\n"
                        + "#  30 EXTRA LIVES GRANTED (redeemable nowhere)   #\n"
                        + "#  RAINBOW MODE: ON - welcome, old-school gamer  #\n"
                        + "#         LAUGH SCHOOL SALUTES YOU               #\n"
                        + "##################################################"
                        : "[rainbow mode off - back to regulation green]");
            }
        } else {
            konamiProgress = (keyCode == KONAMI[0]) ? 1 : 0;
        }
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // ticks grows every tick, even while a game or the browser is shown.
        ticks++;
        if (browser != null) {
            browser.tick();
        }
        if (game != null) {
            game.tick();
            // A finished game stays on screen until Q or Escape; its score is sent on the first
            // tick it reports over, if the score is positive.
            if (game.isGameOver() && !submittedScore && game.score() > 0) {
                submitScore();
            }
        }
    }

    @Override
    public void method_25394(final class_332 gfx, final int mouseX, final int mouseY, final float partialTick) {
        super.method_25394(gfx, mouseX, mouseY, partialTick);
        // Bezel.
        int margin = Math.max(8, this.field_22789 / 12);
        int x0 = margin, y0 = margin, x1 = this.field_22789 - margin, y1 = this.field_22790 - margin;
        // Three nested rectangles: the outer one reaches 4 pixels beyond the panel, the second 1
        // pixel beyond it, and the third is the panel itself.
        gfx.method_25294(x0 - 4, y0 - 4, x1 + 4, y1 + 4, 0xFF3A3C42);
        gfx.method_25294(x0 - 1, y0 - 1, x1 + 1, y1 + 1, 0xFF14301A);
        gfx.method_25294(x0, y0, x1, y1, 0xE6060F08);

        int textColor = rainbow ? rainbowColor(ticks) : GREEN;
        String title = "[ " + (locked ? "\ud83d\udd12 " : "") + computer.computerName() + " @ Laugh School(TM) ]";
        gfx.method_51433(field_22793, title, x0 + 4, y0 + 3, rainbow ? rainbowColor(ticks + 40) : DIM_GREEN, false);
        gfx.method_25294(x0, y0 + 12, x1, y0 + 13, 0x402E8B2E);

        // The content box sits below the title row and its separator, inset 4 pixels from the
        // panel.
        int contentX = x0 + 4;
        int contentY = y0 + 16;
        int contentW = x1 - x0 - 8;
        int contentH = y1 - y0 - 20;

        // A browser or game takes the whole content box and returns early, so neither the
        // scrollback nor the input line is drawn.
        if (browser != null) {
            browser.render(gfx, field_22793, contentX, contentY, contentW, contentH);
            return;
        }
        if (game != null) {
            game.render(gfx, field_22793, contentX, contentY, contentW, contentH);
            return;
        }

        int lineHeight = field_22793.field_2000 + 1;
        int inputY = y1 - lineHeight - 3;
        // Example: a lineHeight of 10 with 95 pixels above the input line gives 9 visible lines;
        // with 20 lines and offset 5, end is 15, start is 6, and drawing begins 90 pixels above
        // the input line.
        int visible = (inputY - contentY) / lineHeight;
        int end = lines.size() - scrollOffset;
        int start = Math.max(0, end - visible);
        // Starts high enough that the last drawn line ends just above the input line, even when
        // there are fewer lines than would fit.
        int y = inputY - (end - start) * lineHeight;
        for (int i = start; i < end; i++) {
            int color = rainbow ? rainbowColor(ticks + i * 7)
                    : (lines.get(i).startsWith("> ") ? DIM_GREEN : textColor);
            gfx.method_51433(field_22793, lines.get(i), contentX, y, color, false);
            y += lineHeight;
        }
        if (scrollOffset > 0) {
            gfx.method_51433(field_22793, "-- more (" + scrollOffset + ") --", x1 - 70, y0 + 3, 0xFFFFAA00, false);
        }
        // The cursor toggles every 6 ticks: "_" for ticks 0 to 5 and blank for 6 to 11.
        String cursor = (ticks / 6) % 2 == 0 ? "_" : " ";
        gfx.method_51433(field_22793, "> " + input + cursor, contentX, inputY, textColor, false);
    }

    private static int rainbowColor(int t) {
        // The hue repeats every 100 ticks; the method_15369 result is ORed with 0xFF000000 so its
        // top byte is always 0xFF.
        float hue = (t % 100) / 100f;
        return 0xFF000000 | class_3532.method_15369(hue, 0.8f, 1.0f);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public boolean method_25422() {
        // Escape is handled by the game or browser while one is open.
        return game == null && browser == null;
    }

    @Override
    public void method_25419() {
        // Closing mid-game ends it as an early quit first, so its score is still sent.
        if (game != null) {
            endGame(true);
        }
        super.method_25419();
    }
}
