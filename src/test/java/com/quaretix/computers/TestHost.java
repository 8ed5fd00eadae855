package com.quaretix.computers;

import static org.junit.jupiter.api.Assertions.fail;

import host.ExampleHost;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/** Drives the example host in-process, line by line as a user does, and hands back what it printed. */
final class TestHost {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    final ExampleHost host;
    private int read;

    TestHost(Path gameDir) throws Exception {
        this(gameDir, false);
    }

    /** Starts the host with Mod Menu installed beside the mod, or without it. */
    TestHost(Path gameDir, boolean withModMenu) throws Exception {
        host = new ExampleHost(gameDir, new PrintStream(bytes, true, StandardCharsets.UTF_8), withModMenu);
    }

    /** Runs the lines and returns what they printed (and whatever was printed since the last call). */
    String run(String... lines) {
        for (String line : lines) {
            host.handle(line);
        }
        String all = bytes.toString(StandardCharsets.UTF_8);
        String fresh = all.substring(read);
        read = all.length();
        return fresh;
    }

    /** Places a computer at 1 64 0 and boots it as the acting player. */
    String boot() {
        return run("place 1 64 0", "use 1 64 0");
    }

    /** Types a command into the open terminal, presses Enter and returns what the screen then draws. */
    String terminal(String command) {
        return run("type " + command, "key enter", "screen");
    }

    /** Ticks until the output holds {@code text}, for answers that come from another thread. */
    String tickUntil(String text) throws InterruptedException {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 400; i++) {
            out.append(run("tick", "screen"));
            if (out.toString().contains(text)) {
                return out.toString();
            }
            Thread.sleep(20);
        }
        return fail("never saw '" + text + "' in:\n" + out);
    }
}
