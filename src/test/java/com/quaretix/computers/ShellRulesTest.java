/*
 * Checks ShellEngine rules through the same simulated host and the output helpers from
 * JobsShellTest: what a lock lets a non-owner do, which lock and password changes only the owner
 * may make, how exactly the sudo wipe command must match, and a few chat-mode answers.
 */
package com.quaretix.computers;

import static com.quaretix.computers.JobsShellTest.has;
import static com.quaretix.computers.JobsShellTest.lacks;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tests ShellEngine's rules: lock gating, owner rules, sudo matching and chat-mode answers. */
class ShellRulesTest {
    @TempDir
    Path d;

    @Test
    void lockGating() throws Exception {
        TestHost t = new TestHost(d);
        t.boot();
        has(t.terminal("unlock pw"), "| this computer isn't locked.");
        t.terminal("lock pw");
        // Alex is locked out, so logout and the wipe command are refused, while help and the usage
        // hint still answer.
        String o = t.run("as Alex", "/pc logout", "/pc sudo rm -rf / --no-preserve-root", "/pc HELP", "/pc unlock");
        has(o, "[sound] field_14731 at 1 64 0", "[chat:Alex] LaughOS command reference:",
                "[chat:Alex] usage: unlock <password>");
        lacks(o, "logged out", "KERNEL PANIC");
        // Alex's lock-screen attempts do not affect the owner's own terminal session.
        has(t.run("as Steve", "type whoami", "key enter", "screen"), "| Steve @ laughtop");
    }

    @Test
    void ownerRules() throws Exception {
        TestHost t = new TestHost(d);
        // Steve places the computer and so becomes its owner.
        t.run("place 1 64 0", "as Alex");
        has(t.run("/pc passwd x"), "[chat:Alex] only the owner can change the password.");
        has(t.run("as Steve", "/pc lock pw", "/pc passwd"), "[chat:Steve] computer locked.",
                "[chat:Steve] password removed");
        // Even with no password set, Alex may neither lock nor set a password, yet can still use
        // the computer.
        has(t.run("as Alex", "/pc lock x", "/pc passwd y", "/pc whoami"),
                "[chat:Alex] only the owner (Steve) can change this lock.",
                "[chat:Alex] only the owner can change the password.", "[chat:Alex] Alex @ laughtop");
        has(t.run("as Steve", "/pc lock"), "[chat:Steve] usage: lock <password>");
    }

    @Test
    void sudoMatching() throws Exception {
        TestHost t = new TestHost(d);
        t.run("as Alex", "place 1 64 0");
        String no = "[chat:Alex] Alex is not in the sudoers file.";
        // Near misses are refused with the sudoers message and the hostname stays desk: a missing
        // flag, an extra word, or -r instead of -rf.
        for (String c : new String[] {"sudo rm -rf /", "sudo rm -rf / --no-preserve-root now", "sudo rm -r / --no-preserve-root"}) {
            has(t.run("/pc name desk", "/pc " + c, "/pc whoami"), no, "Alex @ desk");
        }
        // Case and extra spaces are ignored, and the flag may come before /; both wipe the
        // computer, so the name is back to laughtop.
        for (String c : new String[] {"SUDO  rm   -RF /  --No-Preserve-Root", "sudo rm -rf --no-preserve-root /"}) {
            String o = t.run("/pc name desk", "/pc " + c, "/pc whoami");
            has(o, "KERNEL PANIC", "Alex @ laughtop");
            lacks(o, no);
        }
    }

    @Test
    void chatModeAnswers() throws Exception {
        TestHost t = new TestHost(d);
        t.run("as Alex", "place 1 64 0");
        // Of the 300 chars written only 248 are stored, and a hostname keeps only its first word.
        has(t.run("/pc browse http://evil.test/", "/pc write a " + "z".repeat(300), "/pc files", "/pc name my pc"),
                "[chat:Alex] net: 'evil.test' is not on the whitelist.", "[chat:Alex]   a  [248 chars]",
                "[chat:Alex] hostname set to 'my'");
        // A /pc with only spaces answers nothing in chat.
        lacks(t.run("/pc    "), "[chat:");
    }
}
