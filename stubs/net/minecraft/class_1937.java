// Stand-in for Minecraft's World: block states, block entities by position, time of day, and a speaker for sounds.
package net.minecraft;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class class_1937 {
    private final Map<class_2338, class_2680> states = new LinkedHashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new LinkedHashMap<>();
    private final PrintStream speaker;
    protected long time;

    protected class_1937(PrintStream speaker) {
        this.speaker = speaker;
    }

    public boolean method_8608() {
        return false;
    }

    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        speaker.println("[sound] " + sound.name() + " at " + pos);
    }

    public long method_8532() {
        return time;
    }

    /** Host side: sets a block, and its block entity when it has one. */
    public void setBlock(class_2338 pos, class_2680 state, class_2586 blockEntity) {
        states.put(pos, state);
        if (blockEntity != null) {
            blockEntities.put(pos, blockEntity);
        }
    }

    public class_2680 getBlockState(class_2338 pos) {
        return states.get(pos);
    }

    public Map<class_2338, class_2586> blockEntities() {
        return blockEntities;
    }
}
