/*
 * Interprets one line of text a player types at a computer block and answers it through reply,
 * which sends a terminal packet when the player's client can receive one and falls back to a chat
 * message otherwise. handle finds the ComputerBlockEntity at the given position, normalizes the
 * input and applies the password gate. It then dispatches on the first word to file, network,
 * lock, info and joke commands that read or change that block entity. chatBoot greets clients
 * without the terminal, and findNearestComputer picks the closest computer around a player so a
 * chat command can be aimed at it. The class keeps no state of its own; everything lives in the
 * block entity and the config.
 */
package com.quaretix.computers.shell;

import com.quaretix.computers.blockentity.ComputerBlockEntity;
import com.quaretix.computers.config.LSComputersConfig;
import com.quaretix.computers.internet.InternetService;
import com.quaretix.computers.net.ModPayloads;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * The LaughOS command shell. Commands arrive as a single string. If the computer is locked and
 * this player isn't authenticated, only the {@code unlock} and {@code help} commands are allowed through.
 */
public final class ShellEngine {
    /**
     * Only static methods are offered, so the constructor is private and no instance is ever made.
     */
    private ShellEngine() {}

    /**
     * Entry point for one command line; every branch ends by calling reply, except fetch-style
     * commands, which hand the player to InternetService instead.
     */
    public static void handle(class_3222 player, class_2338 pos, String rawInput) {
        // If the position no longer holds a computer, the command is dropped without any reply.
        if (!(player.method_51469().method_8321(pos) instanceof ComputerBlockEntity computer)) return;

        String input = rawInput.strip();
        // The cap is applied after stripping and before the empty check, so a 300-character line
        // is cut to its first 256 characters and then parsed.
        if (input.length() > 256) input = input.substring(0, 256);
        if (input.isEmpty()) return;
        // A limit of 3 keeps the tail intact: "write notes.txt hello   world" gives ["write",
        // "notes.txt", "hello   world"], with the inner spacing of the last part unchanged.
        String[] parts = input.split("\\s+", 3);
        // Only the command word is lower-cased; filenames, passwords and text arguments keep their
        // case.
        String cmd = parts[0].toLowerCase(Locale.ROOT);
        LSComputersConfig cfg = LSComputersConfig.get();
        // The player's UUID is the key for ownership and per-player authentication checks below.
        UUID uid = player.method_5667();

        // ---- Password screen: a locked computer only answers unlock/help ----
        if (computer.isLocked()
                && !computer.isAuthenticated(uid)
                && !cmd.equals("unlock") && !cmd.equals("help")) {
            // Any other command on a locked computer, from a player not authenticated on it, gets
            // a sound and the lock notice, then returns before the switch runs.
            player.method_51469().method_8396(null, pos, class_3417.field_14731, class_3419.field_15245, 0.5f, 1.6f);
            reply(player, "\uD83D\uDD12 " + computer.getComputerName() + " is LOCKED"
                    + (computer.getOwnerName().isEmpty() ? "" : " (owner: " + computer.getOwnerName() + ")")
                    + "\ntype: unlock <password>");
            return;
        }

        switch (cmd) {
            case "help" -> reply(player, """
                LaughOS command reference:
                  help              this text
                  motd              message of the day
                  name <newname>    rename this computer
                  files             list stored files
                  write <f> <text>  save a file
                  read <f>          print a file
                  rm <f>            delete a file
                  fetch <url>       GET a whitelisted web page
                  browse [url]      (client) open the LaughBrowser
                  python <code>     run a snippet (or a saved .py file)
                  lock <password>   set a password / lock this computer
                  unlock <password> log in to a locked computer
                  passwd [new]      owner: change or remove the password
                  logout            re-lock this computer to yourself
                  ping              network self-test
                  time              in-game + real time
                  uptime            machine statistics
                  whoami            identity check
                  neofetch          system info, but fancy
                  games             (client) list arcade games
                  settings          (client) open config screen
                  clear / exit      (client) housekeeping""");
            // The message of the day comes from the shared config, so a config reload changes it
            // for every computer.
            case "motd" -> reply(player, cfg.motd);
            case "name" -> {
                // Only the second word becomes the name: "name my pc" sets "my", and "pc" lands in
                // parts[2], which is ignored.
                if (parts.length < 2) { reply(player, "usage: name <newname>"); break; }
                computer.setComputerName(parts[1]);
                reply(player, "hostname set to '" + computer.getComputerName() + "'");
            }
            case "files" -> {
                if (computer.getFiles().isEmpty()) {
                    reply(player, "(no files) - try: write hello.txt Hi there!");
                    break;
                }
                // The header shows the current count against the block entity's MAX_FILES, e.g.
                // "files (3/32):" when the limit is 32.
                StringBuilder sb = new StringBuilder("files (" + computer.getFiles().size() + "/" + ComputerBlockEntity.MAX_FILES + "):");
                computer.getFiles().forEach((name, content) ->
                        sb.append('\n').append("  ").append(name).append("  [").append(content.length()).append(" chars]"));
                reply(player, sb.toString());
            }
            case "write" -> {
                // Content is the whole remainder of the line, so it can contain spaces but must
                // not be empty.
                if (parts.length < 3) { reply(player, "usage: write <filename> <content>"); break; }
                // A false result from writeFile is reported as a full disk.
                if (computer.writeFile(parts[1], parts[2])) reply(player, "wrote '" + parts[1] + "'");
                else reply(player, "disk full (32 file limit)");
            }
            case "read" -> {
                if (parts.length < 2) { reply(player, "usage: read <filename>"); break; }
                String content = computer.readFile(parts[1]);
                reply(player, content != null ? content : "no such file: " + parts[1]);
            }
            case "rm" -> {
                if (parts.length < 2) { reply(player, "usage: rm <filename>"); break; }
                reply(player, computer.deleteFile(parts[1]) ? "deleted " + parts[1] : "no such file: " + parts[1]);
            }
            // Three aliases share one path; no reply is sent here, because the fetch call is left
            // to answer the player.
            case "fetch", "curl", "wget" -> {
                if (parts.length < 2) { reply(player, "usage: fetch <url>   (whitelisted domains only)"); break; }
                InternetService.fetch(player, parts[1]);
            }
            case "browse", "web", "www" -> {
                // With a URL given, browse acts exactly like fetch in chat mode; only the bare
                // command gets the client-only notice.
                if (parts.length < 2) { reply(player, "the LaughBrowser(TM) needs the Java client. in chat mode use: fetch <url>"); break; }
                InternetService.fetch(player, parts[1]);
            }
            case "settings", "config" -> reply(player, "the settings UI needs the Java client. admins: edit config/quaretix-computers.json then run /lscomputers reload");
            case "lock" -> {
                // The first player to run lock on an unowned computer becomes its owner, so the
                // ownership check below always passes for them.
                if (!computer.hasOwner()) computer.claimOwner(uid, player.method_5477().getString());
                if (!computer.isOwner(uid)) {
                    reply(player, "only the owner (" + computer.getOwnerName() + ") can change this lock.");
                    break;
                }
                // A bare "lock" re-locks an already locked machine by dropping every authenticated
                // player; on an open machine it only prints usage.
                if (parts.length < 2) {
                    if (computer.isLocked()) {
                        computer.deauthenticateAll();
                        reply(player, "locked. everyone (including you) must log in again with 'unlock'.");
                    } else {
                        reply(player, "usage: lock <password>   (sets a password and locks this computer)");
                    }
                    break;
                }
                // Authenticating right after setting the password keeps the owner from being
                // locked out of their own session.
                computer.setPassword(parts[1]);
                computer.authenticate(uid);
                player.method_51469().method_8396(null, pos, class_3417.field_14819, class_3419.field_15245, 0.6f, 1.4f);
                reply(player, "computer locked. password set - keep it secret, keep it safe.");
            }
            case "unlock" -> {
                if (!computer.isLocked()) { reply(player, "this computer isn't locked."); break; }
                if (parts.length < 2) { reply(player, "usage: unlock <password>"); break; }
                // Success adds only this player to the authenticated set; other players stay
                // locked out until they unlock too.
                if (computer.checkPassword(parts[1])) {
                    computer.authenticate(uid);
                    player.method_51469().method_8396(null, pos, class_3417.field_14725.comp_349(), class_3419.field_15245, 0.6f, 1.5f);
                    reply(player, "access granted. welcome back, " + player.method_5477().getString() + ".");
                } else {
                    player.method_51469().method_8396(null, pos, class_3417.field_14624.comp_349(), class_3419.field_15245, 0.6f, 0.6f);
                    reply(player, "access denied.");
                }
            }
            case "passwd", "password" -> {
                // Unlike lock, passwd never claims ownership, so on a computer without an owner it
                // always refuses.
                if (!computer.isOwner(uid)) {
                    reply(player, "only the owner can change the password.");
                    break;
                }
                if (parts.length < 2) {
                    // A bare "passwd" removes the password only while one is set, which opens the
                    // machine to everyone.
                    if (computer.isLocked()) {
                        computer.clearPassword();
                        reply(player, "password removed - this computer is now open to everyone.");
                    } else {
                        reply(player, "usage: passwd <newpassword>   (or 'passwd' with no arg to remove it)");
                    }
                    break;
                }
                computer.setPassword(parts[1]);
                computer.authenticate(uid);
                reply(player, "password changed.");
            }
            case "logout" -> {
                if (computer.isLocked()) {
                    // Only this player's authentication is dropped; the password and other
                    // players' sessions stay as they are.
                    computer.deauthenticate(uid);
                    reply(player, "logged out. this computer is locked to you again.");
                } else {
                    reply(player, "nothing to log out of - this computer has no password.");
                }
            }
            // The reported latency is whatever value the player's connection object holds at this
            // moment.
            case "ping" -> reply(player, "pong! latency: " + player.field_13987.method_52405() + "ms");
            case "time" -> {
                // The world time is reduced to a 24000-tick day, so 30000 becomes 6000 and reads
                // "day", while 13000 reads "night".
                long dayTime = player.method_51469().method_8532() % 24000L;
                reply(player, "in-game tick: " + dayTime + " (" + (dayTime < 12000 ? "day" : "night")
                        + ")\nserver clock: " + LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
            }
            case "uptime" -> reply(player, computer.getComputerName() + " has booted " + computer.getBootCount()
                    + " time(s).\nsnake high score: " + computer.getHighScore("snake")
                    + "\npong  high score: " + computer.getHighScore("pong"));
            case "whoami" -> reply(player, player.method_5477().getString() + " @ " + computer.getComputerName()
                    + " (" + pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260() + ")");
            // The three placeholders are filled in order: computer name, the fixed kernel string,
            // then the boot count.
            case "neofetch" -> reply(player, """
                 .-------.      OS: LaughOS 1.21 "Chuckle"
                |  o   o  |     Host: %s
                |    >    |     Kernel: fabric-%s
                |  \\___/  |     Boots: %d
                 '-------'      Shell: lsh 1.0
                                Memory: 640K (ought to be enough)""".formatted(
                    computer.getComputerName(), "1.21.11", computer.getBootCount()));
            case "sudo" -> {
                // The arguments are trimmed, inner whitespace is collapsed and case is folded, so
                // "sudo  RM -rf  /  --no-preserve-root" matches; substring works because input was
                // already stripped and parts[0] is its prefix.
                String rest = input.substring(parts[0].length()).strip().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
                if (rest.equals("rm -rf / --no-preserve-root") || rest.equals("rm -rf --no-preserve-root /")) {
                    // Only these two exact argument orders trigger the wipe; any other sudo line
                    // gets the sudoers joke and changes nothing.
                    computer.wipe();
                    player.method_51469().method_8396(null, pos, class_3417.field_15136, class_3419.field_15245, 0.8f, 0.6f);
                    player.method_51469().method_8396(null, pos, class_3417.field_15081, class_3419.field_15245, 1.0f, 0.7f);
                    reply(player, """
                        rm: it is dangerous to operate recursively on '/'
                        rm: --no-preserve-root supplied, proceeding, you absolute legend
                        removing /boot ... removing /etc ... removing /home ... removing /var ...
                        removing /usr ... removing everything ...

                        *** KERNEL PANIC - not syncing: Attempted to kill init! ***
                         CPU: 0 PID: 1  Comm: laughOS  Tainted: G  D
                         [<c0ffee>] ? do_exit+0x0/0x0
                         humor_driver: SEGFAULT   files: GONE   scores: GONE

                        the computer has crashed and wiped itself.
                        (your Minecraft is fine - this machine is not.)
                        right-click it to reboot from a clean disk.""");
                } else {
                    reply(player, player.method_5477().getString() + " is not in the sudoers file. This incident will be reported to the Principal.");
                }
            }
            case "python", "python3", "py" -> {
                // The full remainder is used rather than parts[1], so code with spaces such as
                // "print('a b')" stays whole.
                String rest = input.substring(parts[0].length()).strip();
                if (rest.isEmpty()) {
                    reply(player, "usage: python <expression>   or   python <filename>\n"
                            + "  e.g. python print('hello, laugh school')\n"
                            + "       python 2 ** 10\n"
                            + "  save a script:  write hi.py x=21; print(x*2)   then   python hi.py");
                    break;
                }
                // If the remainder names a stored file, the file's contents run instead: "python
                // hi.py" runs the saved script, while "python 2 ** 10" has no such file and runs
                // as written.
                String stored = computer.readFile(rest);
                reply(player, PythonInterpreter.run(stored != null ? stored : rest));
            }
            case "credits" -> reply(player, "LaughOS - built exclusively for the Laugh School(TM) Minecraft Server.\n"
                    + "Powered by Fabric 1.21.11. Bedrock-friendly via Geyser. No decoys were used in the making of this computer.");
            case "laugh" -> {
                // With easter eggs off, the reply mimics the default unknown-command message.
                if (!cfg.easterEggs) { reply(player, "unknown command: laugh (type 'help')"); break; }
                player.method_51469().method_8396(null, pos, class_3417.field_29814, class_3419.field_15245, 1.0f, 1.0f);
                reply(player, " _   _    _      _   _    _      _   _    _\n| | | |  / \\    | | | |  / \\    | | | |  / \\\n| |_| | / _ \\   | |_| | / _ \\   | |_| | / _ \\\n|  _  |/ ___ \\  |  _  |/ ___ \\  |  _  |/ ___ \\\n|_| |_/_/   \\_\\ |_| |_/_/   \\_\\ |_| |_/_/   \\_\\\n"
                        + ">>> LAUGH SCHOOL: WHERE THE JOKES COMPILE AND SO DO YOU <<<\n"
                        + "(psst - there's one more secret. old gamers know the code.)");
            }
            case "games", "snake", "pong" -> reply(player, "the LaughArcade(TM) needs the Java client mod, sorry Bedrock friends.\n"
                    + "your computer still keeps high scores from Java players - see 'uptime'.");
            case "clear", "cls" -> reply(player, "(chat mode: nothing to clear - imagine a very clean screen)");
            case "exit", "quit", "shutdown" -> reply(player, "chat mode has no exit. you simply... walk away. goodbye!");
            default -> reply(player, "unknown command: " + cmd + " (type 'help')");
        }
    }

    /** Send text to the player's terminal - via packet if the client mod is present, else as plain chat. */
    public static void reply(class_3222 player, String text) {
        // The packet path is chosen only when the client has registered the terminal payload type;
        // otherwise the text goes out as a styled chat message.
        if (ServerPlayNetworking.canSend(player, ModPayloads.TerminalLinesPayload.TYPE)) {
            ServerPlayNetworking.send(player, new ModPayloads.TerminalLinesPayload(text));
        } else {
            // Multi-line text is sent as a single chat component, so its newlines go to chat
            // unchanged.
            player.method_64398(class_2561.method_43470(text).method_27692(class_124.field_1060));
        }
    }

    /** Chat-only "BIOS boot" shown when a Bedrock-ish player (or mod-less client) uses a computer. */
    public static void chatBoot(class_3222 player, ComputerBlockEntity computer) {
        // Four separate replies are sent, so a modded client receives four packets and a chat-only
        // client four messages.
        reply(player, "=== LaughOS(TM) \"Chuckle\" - " + computer.getComputerName() + " (boot #" + computer.getBootCount() + ") ===");
        reply(player, LSComputersConfig.get().motd);
        reply(player, "chat mode active (no client mod detected - hello, Bedrock friends!)");
        reply(player, "run commands with: /pc <command>   e.g. /pc help");
    }

    /** Find the nearest computer block within 4 blocks horizontally and 3 vertically (for chat-mode convenience). */
    public static class_2338 findNearestComputer(class_3222 player) {
        // Returns null when no computer is within range.
        class_2338 best = null;
        double bestDist = Double.MAX_VALUE;
        class_2338 origin = player.method_24515();
        // The box spans offsets -4..4 on both horizontal axes and -3..3 vertically, which is 9 × 7
        // × 9 = 567 positions checked on every call.
        for (class_2338 p : class_2338.method_10097(origin.method_10069(-4, -3, -4), origin.method_10069(4, 3, 4))) {
            if (player.method_51469().method_8321(p) instanceof ComputerBlockEntity) {
                double d = p.method_10262(origin);
                // The strict comparison keeps the first position found among equal distances, in
                // iteration order.
                if (d < bestDist) { bestDist = d; best = p.method_10062(); }
            }
        }
        return best;
    }
}
