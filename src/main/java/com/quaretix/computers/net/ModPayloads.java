package com.quaretix.computers.net;

import com.quaretix.computers.QuareTixComputers;
import com.quaretix.computers.blockentity.ComputerBlockEntity;
import com.quaretix.computers.internet.InternetService;
import com.quaretix.computers.shell.ShellEngine;

import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Custom packet (payload) definitions for the mod's network channel.
 *
 * <p>Wire Format: Each payload is a Java record that represents a single network packet.
 * The CODEC defines how to encode/decode the record to/from bytes.
 *
 * <p>Direction: C2S (Client To Server) means the client sends this packet to the server.
 * S2C (Server To Client) means the server sends this packet to the client. Each payload type
 * is registered in PayloadTypeRegistry for the correct direction.
 */
public final class ModPayloads {

    /**
     * Whitelisted game names that can be played.
     *
     * <p>When a client sends a high score, we validate that the game is in this set.
     * This defends against cheating/exploits where a client might try to submit scores for
     * games that don't exist or that shouldn't have high score tracking.
     */
    public static final Set<String> GAMES = Set.of("snake", "pong", "tetris", "2048", "breakout");

    /**
     * This class holds only static members and is never instantiated.
     */
    private ModPayloads() {
    }

    /**
     * Registers all custom packet types with the Fabric networking system.
     *
     * <p>Registration separates C2S and S2C types:
     * - Registering on playS2C() means the server can send this type
     * - Registering on playC2S() means the client can send this type (with a matching registerGlobalReceiver on the
     * server)
     */
    public static void registerCommon() {
        // Server-to-client types need registering on both sides, so this runs from common setup
        // rather than server-only code.
        PayloadTypeRegistry.playS2C().register(OpenComputerPayload.TYPE, OpenComputerPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TerminalLinesPayload.TYPE, TerminalLinesPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BrowserPagePayload.TYPE, BrowserPagePayload.CODEC);
        // Each C2S type registered here has a matching receiver in registerServerReceivers; a type
        // registered without one has no server handler.
        PayloadTypeRegistry.playC2S().register(TerminalCommandPayload.TYPE, TerminalCommandPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(HighScorePayload.TYPE, HighScorePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(BrowserRequestPayload.TYPE, BrowserRequestPayload.CODEC);
    }

    /**
     * Registers server-side packet receivers (handlers).
     *
     * <p>Each receiver is a lambda that runs when the client sends a packet of the corresponding type.
     */
    public static void registerServerReceivers() {
        // Handle a terminal command.
        ServerPlayNetworking.registerGlobalReceiver(TerminalCommandPayload.TYPE, (payload, ctx) -> {
            class_3222 player = ctx.player();
            if (!isNearComputer(player, payload.pos())) {
                // This also rejects positions that hold no computer, not only positions that are
                // too far.
                return; // ignore commands from too far away (anti-cheat, exploit prevention)
            }
            // Apart from the distance and block check, the command text goes to ShellEngine
            // exactly as received.
            ShellEngine.handle(player, payload.pos(), payload.command());
        });

        // Handle a high score from a game.
        ServerPlayNetworking.registerGlobalReceiver(HighScorePayload.TYPE, (payload, ctx) -> {
            class_3222 player = ctx.player();
            if (!isNearComputer(player, payload.pos())) {
                return;
            }

            // The block entity is looked up again because the instanceof pattern is needed to bind
            // the computer; isNearComputer returns only a boolean.
            class_2586 blockEntity = player.method_51469().method_8321(payload.pos());
            if (blockEntity instanceof ComputerBlockEntity computer) {
                // Names are matched against GAMES exactly as sent, so "Snake" is rejected while
                // "snake" is accepted.
                String game = payload.game();
                // Verify the game is in the allowed list.
                if (!GAMES.contains(game)) {
                    // Every rejection path in this handler drops the packet silently and sends
                    // nothing back to the client.
                    return;
                }

                // Only authenticated users can submit scores for this computer.
                if (!computer.isAuthenticated(player.method_5667())) {
                    return;
                }

                // Check if this score beats the previous high score for this game.
                if (computer.submitScore(game, payload.score())) {
                    // Output is sent only when submitScore reports an improvement; a lower or
                    // equal score produces no reply.
                    ServerPlayNetworking.send(player, new TerminalLinesPayload(
                        "*** NEW " + game.toUpperCase() + " HIGH SCORE: " + payload.score() + " ***"
                    ));
                }
            }
        });

        // Handle a browser navigation request.
        ServerPlayNetworking.registerGlobalReceiver(BrowserRequestPayload.TYPE, (payload, ctx) -> {
            class_3222 player = ctx.player();
            if (!isNearComputer(player, payload.pos())) {
                return;
            }

            // Only authenticated users can browse.
            class_2586 blockEntity = player.method_51469().method_8321(payload.pos());
            // isNearComputer has already required a ComputerBlockEntity at this position, so in
            // practice the lock test decides alone whether the request reaches InternetService.
            if (blockEntity instanceof ComputerBlockEntity computer && !computer.isAuthenticated(player.method_5667())) {
                // The lock page fills body and links with "", the same value a page with no links
                // carries.
                ServerPlayNetworking.send(player, new BrowserPagePayload(
                    payload.url(), "Locked",
                    "this computer is locked - unlock it first", "", ""
                ));
                return;
            }

            // Fetch the page and send it back to the client.
            InternetService.browse(player, payload.url());
        });
    }

    /**
     * Checks if a player is within 8 blocks of a computer block.
     *
     * <p>This prevents a player from sending commands from far away.
     * It's a simple distance check.
     *
     * <p>Math: the squared distance is compared, which is faster than computing
     * the real distance (no square root). Then we compare to 8*8 = 64.
     *
     * @param player the player sending the packet
     * @param pos the position of the computer the player is trying to interact with
     * @return true if the player is close enough, false if too far away
     */
    private static boolean isNearComputer(class_3222 player, class_2338 pos) {
        // The block entity check comes first, so a position with no computer fails even when the
        // player stands on it. The +0.5 on each axis aims at the block's centre, since a block
        // spans from its coordinate to one more. For example, the block at (10, 64, -3) is
        // measured from (10.5, 64.5, -2.5). The test uses <=, so a player exactly 8 blocks away
        // still passes.
        return player.method_51469().method_8321(pos) instanceof ComputerBlockEntity
            && player.method_73189().method_1028(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5) <= 64;
    }

    /**
     * Server-to-Client packet: tells the client to open the computer screen.
     *
     * <p>Contains the information the client needs to display the terminal UI.
     *
     * @param pos the block position of the computer
     * @param computerName the computer name
     * @param bootCount how many times this computer has been booted
     * @param motd the message of the day
     * @param locked whether the computer is password-locked
     * @param owned whether the computer has an owner
     * @param highScores the high scores encoded as a string
     */
    public record OpenComputerPayload(class_2338 pos, String computerName, int bootCount, String motd, boolean locked, boolean owned, String highScores) implements class_8710 {
        /**
         * This id names the channel on both sides; changing it breaks compatibility with builds
         * that use the old id.
         */
        public static final class_8710.class_9154<OpenComputerPayload> TYPE = new class_8710.class_9154<>(QuareTixComputers.id("open_computer"));
        // Composes the codecs of each field; the constructor reference reassembles them.
        public static final class_9139<class_9129, OpenComputerPayload> CODEC = class_9139.method_64265(
            class_2338.field_48404, OpenComputerPayload::pos,
            class_9135.field_48554, OpenComputerPayload::computerName,
            class_9135.field_48550, OpenComputerPayload::bootCount,
            class_9135.field_48554, OpenComputerPayload::motd,
            class_9135.field_48547, OpenComputerPayload::locked,
            class_9135.field_48547, OpenComputerPayload::owned,
            class_9135.field_48554, OpenComputerPayload::highScores,
            OpenComputerPayload::new
        );

        /**
         * Returning the shared TYPE lets the networking layer pick this record's codec.
         */
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    /**
     * Client-to-Server packet: a terminal command from the player.
     *
     * <p>Sent when a player types a command in the terminal.
     * The command is a single line of text.
     *
     * @param pos the computer the player is interacting with
     * @param command the command string to execute
     */
    public record TerminalCommandPayload(class_2338 pos, String command) implements class_8710 {
        public static final class_8710.class_9154<TerminalCommandPayload> TYPE = new class_8710.class_9154<>(QuareTixComputers.id("terminal_command"));
        public static final class_9139<class_9129, TerminalCommandPayload> CODEC = class_9139.method_56435(
            class_2338.field_48404, TerminalCommandPayload::pos,
            class_9135.field_48554, TerminalCommandPayload::command,
            TerminalCommandPayload::new
        );

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    /**
     * Server-to-Client packet: terminal output text.
     *
     * <p>Sent by the server to display output in the terminal.
     *
     * @param text the output text to display
     */
    public record TerminalLinesPayload(String text) implements class_8710 {
        public static final class_8710.class_9154<TerminalLinesPayload> TYPE = new class_8710.class_9154<>(QuareTixComputers.id("terminal_lines"));
        public static final class_9139<class_9129, TerminalLinesPayload> CODEC = class_9139.method_56434(
            class_9135.field_48554, TerminalLinesPayload::text,
            TerminalLinesPayload::new
        );

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    /**
     * Client-to-Server packet: a high score from a minigame.
     *
     * @param pos the computer the player is playing on
     * @param game the game name (snake, pong, tetris, 2048, breakout)
     * @param score the final score
     */
    public record HighScorePayload(class_2338 pos, String game, int score) implements class_8710 {
        public static final class_8710.class_9154<HighScorePayload> TYPE = new class_8710.class_9154<>(QuareTixComputers.id("high_score"));
        /**
         * The score travels as a plain int, so any int value, including a negative one, reaches
         * submitScore once the game name and authentication checks pass.
         */
        public static final class_9139<class_9129, HighScorePayload> CODEC = class_9139.method_56436(
            class_2338.field_48404, HighScorePayload::pos,
            class_9135.field_48554, HighScorePayload::game,
            class_9135.field_48550, HighScorePayload::score,
            HighScorePayload::new
        );

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    /**
     * Client-to-Server packet: browser navigation request.
     *
     * @param pos the computer the player is browsing from
     * @param url the URL to fetch
     */
    public record BrowserRequestPayload(class_2338 pos, String url) implements class_8710 {
        public static final class_8710.class_9154<BrowserRequestPayload> TYPE = new class_8710.class_9154<>(QuareTixComputers.id("browser_request"));
        public static final class_9139<class_9129, BrowserRequestPayload> CODEC = class_9139.method_56435(
            class_2338.field_48404, BrowserRequestPayload::pos,
            class_9135.field_48554, BrowserRequestPayload::url,
            BrowserRequestPayload::new
        );

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    /**
     * Server-to-Client packet: a webpage to display in the browser.
     *
     * <p>Sent by the server in response to a browse request.
     *
     * @param url the URL of the page (for display in address bar)
     * @param title the page title
     * @param status a status message for the page
     * @param body the page body
     * @param links the links found on the page, or ""
     */
    public record BrowserPagePayload(String url, String title, String status, String body, String links) implements class_8710 {
        public static final class_8710.class_9154<BrowserPagePayload> TYPE = new class_8710.class_9154<>(QuareTixComputers.id("browser_page"));
        /**
         * All five fields are strings, so an absent value must be sent as "" rather than null.
         */
        public static final class_9139<class_9129, BrowserPagePayload> CODEC = class_9139.method_56906(
            class_9135.field_48554, BrowserPagePayload::url,
            class_9135.field_48554, BrowserPagePayload::title,
            class_9135.field_48554, BrowserPagePayload::status,
            class_9135.field_48554, BrowserPagePayload::body,
            class_9135.field_48554, BrowserPagePayload::links,
            BrowserPagePayload::new
        );

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }
}
