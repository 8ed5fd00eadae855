package com.quaretix.computers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaretix.computers.blockentity.ComputerBlockEntity;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_11368;
import net.minecraft.class_2338;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tests ComputerBlockEntity's rules: file cap, clipping, scores, password lock, wipe, save and load. */
class ComputerBlockEntityTest {
    @TempDir
    Path d;
    final UUID a = UUID.randomUUID();
    final UUID b = UUID.randomUUID();

    ComputerBlockEntity be() throws Exception {
        if (QuareTixComputers.COMPUTER_BLOCK_ENTITY == null) {
            new TestHost(d);
        }
        return new ComputerBlockEntity(new class_2338(0, 0, 0), null);
    }

    @Test
    void fileCapAndClipping() throws Exception {
        ComputerBlockEntity c = be();
        String n = "a\u0007b" + "n".repeat(40);
        c.writeFile(n, "\tc".repeat(600));
        assertEquals(Map.of("ab" + "n".repeat(30), "c".repeat(512)), c.getFiles());
        assertEquals("c".repeat(512), c.readFile(n));
        for (int i = 1; i < 32; i++) {
            assertTrue(c.writeFile("f" + i, "x"));
        }
        assertTrue(c.writeFile(n, "y") && c.writeFile("f7", "y"));
        assertEquals(32, c.getFiles().size());
        assertTrue(c.deleteFile(n));
        c.setComputerName("\u0001" + "x".repeat(30));
        assertEquals("x".repeat(24), c.getComputerName());
    }

    @Test
    void scoresClampedBestOnly() throws Exception {
        ComputerBlockEntity c = be();
        assertFalse(c.submitScore("pong", -5));
        assertFalse(c.submitScore("pong", 0));
        assertTrue(c.submitScore("snake", 40));
        assertFalse(c.submitScore("snake", 40));
        assertFalse(c.submitScore("snake", 39));
        assertTrue(c.submitScore("snake", 150_000));
        assertFalse(c.submitScore("snake", 100_001));
        assertEquals(Map.of("snake", 100_000), c.getHighScores());
    }

    @Test
    void passwordLockAndRelock() throws Exception {
        ComputerBlockEntity c = be();
        assertFalse(c.checkPassword(""));
        assertTrue(c.isAuthenticated(a));
        c.setPassword("pw");
        assertTrue(c.isLocked() && c.checkPassword("pw"));
        assertFalse(c.checkPassword("PW") || c.isAuthenticated(a));
        c.authenticate(a);
        c.authenticate(b);
        c.deauthenticate(b);
        assertTrue(c.isAuthenticated(a) && !c.isAuthenticated(b));
        c.setPassword("pw2");
        assertFalse(c.isAuthenticated(a) || c.checkPassword("pw"));
        assertTrue(c.checkPassword("pw2"));
        c.clearPassword();
        assertFalse(c.isLocked() || c.checkPassword("pw2"));
    }

    @Test
    void wipeAndClaim() throws Exception {
        ComputerBlockEntity c = be();
        c.claimOwner(a, "Ann");
        c.claimOwner(b, "Bob");
        assertTrue(c.isOwner(a) && !c.isOwner(b));
        c.onBoot();
        c.setComputerName("desk");
        c.writeFile("f", "x");
        c.submitScore("snake", 5);
        c.setPassword("pw");
        c.wipe();
        assertTrue(c.getFiles().isEmpty() && c.getHighScores().isEmpty());
        assertEquals("laughtop0", c.getComputerName() + c.getBootCount() + c.getOwnerName());
        assertFalse(c.hasOwner() || c.isLocked());
        c.claimOwner(b, "Bob");
        assertTrue(c.isOwner(b));
    }

    @Test
    void saveAndLoad() throws Exception {
        ComputerBlockEntity c = be();
        c.onBoot();
        c.onBoot();
        c.setComputerName("desk");
        c.writeFile("f", "x");
        c.submitScore("2048", 64);
        c.claimOwner(a, "Ann");
        c.setPassword("pw");
        c.authenticate(a);
        ComputerBlockEntity f = be();
        f.load(new class_11368(c.save().values()));
        assertEquals("desk2Ann", f.getComputerName() + f.getBootCount() + f.getOwnerName());
        assertEquals(Map.of("f", "x"), f.getFiles());
        assertEquals(Map.of("2048", 64), f.getHighScores());
        assertTrue(f.isOwner(a) && f.checkPassword("pw"));
        assertFalse(f.isAuthenticated(a));
        f.load(new class_11368(be().save().values()));
        assertFalse(f.hasOwner() || f.isLocked());
        assertNull(f.readFile("f"));
        f.load(new class_11368(Map.of()));
        assertEquals("laughtop0", f.getComputerName() + f.getBootCount());
    }
}
