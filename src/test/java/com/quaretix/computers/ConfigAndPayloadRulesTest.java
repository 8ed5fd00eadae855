/*
 * Checks LSComputersConfig domain matching on a bare config, config file loading through a
 * TestHost rooted in a temporary directory, and, through the host's terminal, the distance limit
 * on typed commands and the rules for submitting high scores. The has, lacks and score helpers
 * come from JobsShellTest.
 */
package com.quaretix.computers;

import static com.quaretix.computers.JobsShellTest.has;
import static com.quaretix.computers.JobsShellTest.lacks;
import static com.quaretix.computers.JobsShellTest.score;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaretix.computers.config.LSComputersConfig;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tests LSComputersConfig's domain matching and file loading, and the server checks in ModPayloads. */
class ConfigAndPayloadRulesTest {
    @TempDir
    Path d;

    @Test
    void domainMatching() {
        LSComputersConfig c = new LSComputersConfig();
        // A padded, mixed-case entry still matches the bare host and its subdomains in any case,
        // but not lookalikes that only share a prefix or a suffix, and null is rejected.
        c.allowedDomains = List.of(" GitHub.COM ");
        assertTrue(c.isDomainAllowed("github.com") && c.isDomainAllowed("API.GitHub.com"));
        assertFalse(c.isDomainAllowed("evilgithub.com") || c.isDomainAllowed("github.com.evil.net")
                || c.isDomainAllowed("hub.com") || c.isDomainAllowed(null));
        // With allowAllDomains any non-null name passes, while null is still refused.
        c.allowAllDomains = true;
        assertTrue(c.isDomainAllowed("anything.net"));
        assertFalse(c.isDomainAllowed(null));
    }

    @Test
    void configFileLoading() throws Exception {
        new TestHost(d);
        Path f = d.resolve("config/quaretix-computers.json");
        LSComputersConfig.get().motd = "x";
        // A file holding the JSON literal null must load as defaults, resetting the motd set just
        // before, and the file is rewritten with default values such as maxResponseBytes 8192.
        Files.writeString(f, "null");
        LSComputersConfig.load();
        assertEquals(new LSComputersConfig().motd, LSComputersConfig.get().motd);
        has(Files.readString(f), "\"maxResponseBytes\": 8192");
    }

    @Test
    void commandDistanceCheck() throws Exception {
        TestHost t = new TestHost(d);
        t.boot();
        // The distance limit falls between x 9.5 and 9.6; clearing the screen first keeps the
        // earlier whoami output from satisfying lacks.
        has(t.run("tp 9.5 64.5 0.5", "type whoami", "key enter", "screen"), "| Steve @ laughtop");
        t.run("type clear", "key enter");
        lacks(t.run("tp 9.6 64.5 0.5", "type whoami", "key enter", "tick", "screen"), "Steve @");
    }

    @Test
    void highScoreChecks() throws Exception {
        TestHost t = new TestHost(d);
        t.boot();
        // A capitalised game name and an unknown game give no high score, while lowercase "snake"
        // does.
        score("Snake", 50);
        score("chess", 50);
        lacks(t.run("tick", "screen"), "HIGH SCORE");
        score("snake", 50);
        has(t.run("tick", "screen"), "| *** NEW SNAKE HIGH SCORE: 50 ***");
        t.terminal("lock pw");
        t.terminal("logout");
        // While locked and logged out the pong score is ignored, so the same 9 still counts as a
        // new best after unlock.
        score("pong", 9);
        lacks(t.run("tick", "screen"), "PONG");
        t.terminal("unlock pw");
        score("pong", 9);
        has(t.run("tick", "screen"), "| *** NEW PONG HIGH SCORE: 9 ***");
    }
}
