// Stand-in for Minecraft's WriteView: a map of saved values.
package net.minecraft;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_11372 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void method_71469(String key, String value) {
        values.put(key, value);
    }

    public void method_71465(String key, int value) {
        values.put(key, value);
    }

    public <T> void method_71468(String key, Codec<T> codec, T value) {
        values.put(key, value);
    }

    /** Host side: the values written, to read back through a read view. */
    public Map<String, Object> values() {
        return values;
    }
}
