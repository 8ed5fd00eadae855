package com.quaretix.computers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaretix.computers.blockentity.ComputerBlockEntity;
import java.nio.file.Path;
import java.util.Map;
import net.minecraft.class_2338;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tests ComputerBlockEntity's rules: file cap, clipping and scores. */
class ComputerBlockEntityTest {
    @TempDir
    Path d;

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
}
