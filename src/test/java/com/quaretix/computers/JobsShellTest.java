/*
 * Drives a simulated game host through scripted steps and checks the text it returns, covering
 * placing and opening a computer, the boot banner, terminal editing and history, shell commands,
 * files, owner locks, sudo, chat mode, config reload and world reload. Each test builds a fresh
 * TestHost over the temporary directory, so config and world state start empty unless a test
 * writes the config first. The has and lacks helpers here are also imported by ShellRulesTest.
 * Many checks run commands through sh so that earlier screen text cannot satisfy them.
 */
package com.quaretix.computers;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaretix.computers.net.ModPayloads;
import java.nio.file.Files;
import java.nio.file.Path;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tests the shell jobs through the example host: start, boot, terminal, commands, files, lock, sudo, chat mode, reload, config. */
class JobsShellTest {
    /**
     * Fresh per test, so each host starts with no config file and no world state.
     */
    @TempDir
    Path d;

    /**
     * Fails on the first missing fragment; the message is built only on failure and quotes the
     * full output, so the cause is visible.
     */
    static void has(String out, String... want) {
        for (String w : want) {
            assertTrue(out.contains(w), () -> "no '" + w + "' in:\n" + out);
        }
    }

    /**
     * Counterpart of has: fails on the first fragment that does appear, again quoting the whole
     * output.
     */
    static void lacks(String out, String... bad) {
        for (String w : bad) {
            assertFalse(out.contains(w), () -> "'" + w + "' in:\n" + out);
        }
    }

    /**
     * Sends the high score for the coordinates 1, 64, 0, where the tests place the computer; sudo
     * and worldReload then read it back through uptime.
     */
    static void score(String game, int n) {
        ClientPlayNetworking.send(new ModPayloads.HighScorePayload(new class_2338(1, 64, 0), game, n));
    }

    /** Clears the terminal, then runs the command in it. */
    static String sh(TestHost t, String cmd) {
        // Clearing first keeps earlier terminal lines out of the returned text, so checks only see
        // this command's output.
        t.run("type clear", "key enter");
        return t.terminal(cmd);
    }

    /**
     * The config file lives under the temporary root; modStart shows the host writes it with
     * defaults when it is absent.
     */
    Path cfg() {
        return d.resolve("config/quaretix-computers.json");
    }

    @Test
    void modStart() throws Exception {
        TestHost t = new TestHost(d);
        // Defaults written on a first start: internet on, the whitelist includes api.github.com,
        // 16 response lines, easter eggs on and the whitelist enforced.
        has(Files.readString(cfg()), "\"enableInternet\": true", "\"api.github.com\"", "\"maxResponseLines\": 16",
                "\"easterEggs\": true", "\"allowAllDomains\": false");
        // Alex is made op before reloading, and only then does "Config reloaded." appear;
        // configReloadCommand shows the same command without op changes nothing.
        has(t.run("/pc", "as Alex", "op", "/lscomputers reload", "as Steve", "place 1 64 0", "use 1 64 0", "type ping",
                        "key enter", "screen"), "[tab] minecraft:functional_blocks: [lscomputers:computer]",
                "[chat:Steve] LaughOS chat mode", "[chat:Alex] [LaughOS] Config reloaded.",
                "placed lscomputers:computer at 1 64 0", "[screen] ComputerScreen: laughtop", "| pong! latency: 0ms");
    }

    @Test
    void clientStart() throws Exception {
        TestHost t = new TestHost(d);
        t.boot();
        // Locking and then logging out leaves the terminal on the lock prompt, so browse is
        // refused until an unlock.
        t.terminal("lock pw");
        has(t.terminal("logout"), "| logged out.");
        has(t.terminal("browse http://example.com/"), "Locked", "this computer is locked - unlock it first");
        has(t.run("key q", "key escape", "/pc help"), "[screen] closed", "[chat:Steve] LaughOS command reference:");
    }

    @Test
    void place() throws Exception {
        TestHost t = new TestHost(d);
        // The requested facing is reversed on placement: north gives south and east gives west.
        has(t.run("place 1 64 0 north", "place 3 64 0 east", "use 1 64 0"), "at 1 64 0 facing south",
                "at 3 64 0 facing west", "[sound] field_14791 at 1 64 0", "[screen] ComputerScreen");
    }

    @Test
    void bootWithClientMod() throws Exception {
        TestHost t = new TestHost(d);
        // Opening a second time shows boot #2, so each open adds one to the boot count.
        has(t.run("place 1 64 0", "use 1 64 0", "key escape", "use 1 64 0", "screen"), "[sound] field_14791 at 1 64 0",
                "| boot #2 | mem check", "| Welcome to LaughOS(TM) - official terminal",
                "| type 'help' for commands, 'games' to play, 'browse' for the web.");
        t.terminal("lock pw");
        t.terminal("logout");
        String o = t.run("key escape", "use 1 64 0", "screen");
        // On a locked computer the boot shows the unlock prompt and skips the welcome text, while
        // the help hint still appears.
        has(o, "| boot #3 |", "this computer is LOCKED. type: unlock <password>", "| type 'help' for commands");
        lacks(o, "Welcome to LaughOS");
    }

    @Test
    void bootWithoutClientMod() throws Exception {
        TestHost t = new TestHost(d);
        // Without the terminal screen the boot banner and hints go to chat; the banner shows the
        // default hostname and boot #1.
        has(t.run("as Alex", "place 1 64 0", "use 1 64 0"), "[sound] field_14791 at 1 64 0",
                "[chat:Alex] === LaughOS(TM) \"Chuckle\" - laughtop (boot #1) ===",
                "[chat:Alex] Welcome to LaughOS(TM)", "[chat:Alex] chat mode active",
                "[chat:Alex] run commands with: /pc <command>   e.g. /pc help");
    }

    @Test
    void terminalEditing() throws Exception {
        TestHost t = new TestHost(d);
        t.boot();
        // Backspace removes the x before i is typed, so the edit line reads whoami.
        has(t.run("type whoamx", "key backspace", "type i", "screen"), "| > whoami_");
        has(t.run("key enter", "type ping", "key enter", "screen"), "| Steve @ laughtop (1, 64, 0)", "| pong!", "| > _");
        // Two presses of up reach the older entry whoami; one down then moves to the newer ping.
        has(t.run("key up", "key up", "screen"), "| > whoami_");
        has(t.run("key down", "screen"), "| > ping_");
        // Four backspaces erase "ping" so the next typed command starts on an empty line.
        t.run("key backspace", "key backspace", "key backspace", "key backspace");
        String o = t.terminal("help");
        has(o, "|   ping              network self-test");
        lacks(o, "-- more");
        // After help, two page-ups scroll back to show a "-- more (10) --" marker and the earlier
        // motd line, while neofetch is hidden.
        o = t.run("key pageup", "key pageup", "screen");
        has(o, "| -- more (10) --", "|   motd              message of the day");
        lacks(o, "|   neofetch");
        // Two page-downs return to the bottom, where the marker is gone and the last help line
        // shows.
        o = t.run("key pagedown", "key pagedown", "screen");
        has(o, "|   clear / exit");
        lacks(o, "-- more");
        // clear wipes all earlier lines, including its own echo.
        lacks(t.terminal("clear"), "Steve @", "command reference", "> clear");
        has(t.terminal("exit"), "[screen] closed");
        has(t.run("use 1 64 0", "key escape"), "[screen] closed");
    }

    @Test
    void historyKeepsTheEditedLiveLine() throws Exception {
        TestHost t = new TestHost(d);
        t.boot();
        // The unsent line "abc" comes back after up then down, and the X typed onto it survives a
        // second up and down trip.
        has(t.run("type ping", "key enter", "type abc", "key up", "key down", "type X", "key up", "key down", "screen"),
                "| > abcX_");
        has(t.run("type Y", "key down", "screen"), "| > abcXY_");
    }

    @Test
    void shellCommands() throws Exception {
        TestHost t = new TestHost(d);
        t.boot();
        has(sh(t, "help"), "|   whoami            identity check", "|   clear / exit");
        has(sh(t, "motd"), "| Welcome to LaughOS(TM) - official terminal of the Laugh School(TM) Minecraft Server");
        has(sh(t, "name desk"), "| hostname set to 'desk'");
        has(sh(t, "ping"), "| pong! latency: 0ms");
        has(sh(t, "time"), "| in-game tick: ", " (day)", "| server clock: ");
        has(sh(t, "uptime"), "| desk has booted 1 time(s).", "| snake high score: 0", "| pong  high score: 0");
        has(sh(t, "whoami"), "| Steve @ desk (1, 64, 0)");
        has(sh(t, "neofetch"), "OS: LaughOS 1.21 \"Chuckle\"", "Host: desk", "Boots: 1");
        has(sh(t, "credits"), "| LaughOS - built exclusively for the Laugh School(TM) Minecraft Server.");
        // Command names are lower-cased before lookup, so the error names frobnicate, not
        // Frobnicate.
        has(sh(t, "Frobnicate x"), "| unknown command: frobnicate (type 'help')");
    }

    @Test
    void files() throws Exception {
        TestHost t = new TestHost(d);
        t.run("as Alex", "place 1 64 0");
        has(t.run("/pc files"), "[chat:Alex] (no files) - try: write hello.txt Hi there!");
        // The double space in the content is kept, so "hi  there" counts as 9 chars.
        has(t.run("/pc write a.txt hi  there", "/pc read a.txt", "/pc files"), "[chat:Alex] wrote 'a.txt'",
                "[chat:Alex] hi  there", "[chat:Alex] files (1/32):", "[chat:Alex]   a.txt  [9 chars]");
        // The second read and the second rm both hit the deleted file and report it missing.
        has(t.run("/pc rm a.txt", "/pc read a.txt", "/pc rm a.txt"), "[chat:Alex] deleted a.txt",
                "[chat:Alex] no such file: a.txt");
        // With a.txt gone, f0 to f31 fill all 32 slots, so the next write must be refused.
        for (int i = 0; i < 32; i++) {
            t.run("/pc write f" + i + " x");
        }
        has(t.run("/pc write more x", "/pc files"), "[chat:Alex] disk full (32 file limit)", "files (32/32):");
    }

    @Test
    void ownerLock() throws Exception {
        TestHost t = new TestHost(d);
        t.boot();
        has(t.terminal("lock pw"), "| computer locked. password set");
        // While locked, help still works for another player and a wrong password is refused.
        has(t.run("as Alex", "/pc whoami", "/pc help", "/pc unlock nope"),
                "[chat:Alex] \uD83D\uDD12 laughtop is LOCKED (owner: Steve)", "[chat:Alex] type: unlock <password>",
                "[chat:Alex] LaughOS command reference:", "[chat:Alex] access denied.");
        // A failed unlock leaves whoami still blocked for Alex.
        lacks(t.run("/pc whoami"), "Alex @");
        // A correct unlock gives Alex a session, but only the owner may change the password, and
        // logout locks Alex out again.
        has(t.run("/pc unlock pw", "/pc whoami", "/pc passwd x", "/pc logout", "/pc whoami"),
                "[chat:Alex] access granted. welcome back, Alex.", "[chat:Alex] Alex @ laughtop",
                "[chat:Alex] only the owner can change the password.", "[chat:Alex] logged out.", "is LOCKED");
        t.run("as Steve");
        has(t.terminal("passwd new"), "| password changed.");
        // After the owner's passwd, the old password is refused and only the new one unlocks.
        has(t.run("as Alex", "/pc unlock pw", "/pc unlock new", "/pc whoami"), "access denied.", "access granted.",
                "Alex @ laughtop");
        t.run("as Steve");
        // lock with no password relocks for everyone, the owner included, and keeps the current
        // password.
        has(t.terminal("lock"), "| locked. everyone (including you) must log in again with 'unlock'.");
        has(sh(t, "whoami"), "is LOCKED");
        has(t.run("as Alex", "/pc whoami"), "[chat:Alex] \uD83D\uDD12 laughtop is LOCKED");
        t.run("as Steve");
        t.terminal("unlock new");
        // passwd with no argument removes the password and opens the computer to everyone.
        has(t.terminal("passwd"), "| password removed - this computer is now open to everyone.");
        has(t.run("as Alex", "/pc whoami"), "[chat:Alex] Alex @ laughtop");
    }

    @Test
    void sudo() throws Exception {
        TestHost t = new TestHost(d);
        t.boot();
        score("snake", 40);
        t.terminal("name desk");
        t.terminal("write a.txt hi");
        t.terminal("lock pw");
        // An unlocked session is not enough for sudo: the non-owner Alex gets the sudoers message.
        has(t.run("as Alex", "/pc unlock pw", "/pc sudo ls"),
                "[chat:Alex] Alex is not in the sudoers file. This incident will be reported to the Principal.");
        t.run("as Steve");
        // The owner's exact wipe command crashes the computer, and plays two sounds at its
        // position.
        has(sh(t, "sudo rm -rf / --no-preserve-root"), "KERNEL PANIC", "the computer has crashed and wiped itself.",
                "[sound] field_15136 at 1 64 0", "[sound] field_15081 at 1 64 0");
        // The wipe resets the hostname to laughtop, the boot count to 0 and the snake score set
        // earlier to 0, and removes all files.
        has(sh(t, "uptime"), "| laughtop has booted 0 time(s).", "| snake high score: 0");
        has(sh(t, "files"), "| (no files)");
        // The lock is gone too: Alex has no session to end and may set a lock of their own.
        has(t.run("as Alex", "/pc logout", "/pc lock mine"), "nothing to log out of", "[chat:Alex] computer locked.");
    }

    @Test
    void laugh() throws Exception {
        TestHost t = new TestHost(d);
        has(t.run("as Alex", "place 1 64 0", "/pc laugh"), "[sound] field_29814 at 1 64 0",
                "[chat:Alex] >>> LAUGH SCHOOL: WHERE THE JOKES COMPILE AND SO DO YOU <<<");
        // The rewritten config keeps only the easterEggs key; after an op reload, laugh becomes an
        // unknown command with no sound.
        Files.writeString(cfg(), "{\"easterEggs\": false}");
        String o = t.run("op", "/lscomputers reload", "/pc laugh");
        has(o, "[chat:Alex] unknown command: laugh (type 'help')");
        lacks(o, "[sound]", "LAUGH SCHOOL");
    }

    @Test
    void chatMode() throws Exception {
        TestHost t = new TestHost(d);
        t.run("as Alex", "place 1 64 0");
        has(t.run("/pc"), "[chat:Alex] LaughOS chat mode - stand near a computer and use: /pc <command>",
                "[chat:Alex] example: /pc help");
        has(t.run("/pc whoami", "/pc browse", "/pc settings", "/pc games", "/pc clear", "/pc exit"),
                "[chat:Alex] Alex @ laughtop (1, 64, 0)",
                "[chat:Alex] the LaughBrowser(TM) needs the Java client. in chat mode use: fetch <url>",
                "[chat:Alex] the settings UI needs the Java client.", "[chat:Alex] the LaughArcade(TM) needs the Java",
                "[chat:Alex] (chat mode: nothing to clear", "[chat:Alex] chat mode has no exit.");
        // Moving to 20 64 0 puts Alex too far from the computer for chat commands to reach it.
        String o = t.run("tp 20 64 0", "/pc whoami");
        has(o, "[chat:Alex] no computer nearby - stand within a few blocks of one.");
        lacks(o, "Alex @");
    }

    @Test
    void configReloadCommand() throws Exception {
        TestHost t = new TestHost(d);
        t.run("as Alex", "place 1 64 0");
        // Without op the reload only echoes a "[command] " line, and motd keeps the default text
        // until an op reloads.
        Files.writeString(cfg(), "{\"motd\": \"Hello admins\"}");
        String o = t.run("/lscomputers reload", "/pc motd");
        has(o, "[command] ", "[chat:Alex] Welcome to LaughOS");
        lacks(o, "Config reloaded", "Hello admins");
        has(t.run("op", "/lscomputers reload", "/pc motd"), "[chat:Alex] [LaughOS] Config reloaded.",
                "[chat:Alex] Hello admins");
    }

    @Test
    void worldReload() throws Exception {
        TestHost t = new TestHost(d);
        t.boot();
        score("snake", 50);
        t.terminal("name desk");
        t.terminal("write a.txt kept");
        t.terminal("lock pw");
        // Name, lock, file, boot count and high score all survive a world reload.
        has(t.run("reload"), "[world] reloaded");
        has(sh(t, "whoami"), "| \uD83D\uDD12 desk is LOCKED (owner: Steve)");
        has(t.terminal("unlock pw"), "| access granted.");
        has(sh(t, "read a.txt"), "| kept");
        has(sh(t, "uptime"), "| desk has booted 1 time(s).", "| snake high score: 50");
        has(sh(t, "passwd"), "| password removed");
    }

    @Test
    void configFile() throws Exception {
        Files.createDirectories(cfg().getParent());
        Files.writeString(cfg(), "{\"motd\": \"Hand edited\"}");
        TestHost t = new TestHost(d);
        // A hand-written config present before start is read, so its motd shows on boot.
        has(t.run("as Alex", "place 1 64 0", "use 1 64 0"), "[chat:Alex] Hand edited");
        Path b = d.resolve("b");
        Files.createDirectories(b.resolve("config"));
        // Unparsable JSON in a second host root falls back to the default motd.
        Files.writeString(b.resolve("config/quaretix-computers.json"), "{\"motd\": [broken");
        t = new TestHost(b);
        has(t.run("as Alex", "place 1 64 0", "use 1 64 0"), "[chat:Alex] Welcome to LaughOS(TM) - official");
    }
}
