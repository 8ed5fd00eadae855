// Stand-in for Minecraft's integrated server: its one world and the work queued for its next tick.
package net.minecraft.server;

import java.io.PrintStream;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.class_3218;

public class MinecraftServer {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_3218 world;

    public MinecraftServer(PrintStream speaker) {
        this.world = new class_3218(this, speaker);
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Host side: runs the queued work, then advances the time of day. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        world.tickTime();
    }

    public class_3218 world() {
        return world;
    }
}
