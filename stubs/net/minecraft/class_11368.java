// Stand-in for Minecraft's ReadView: reads a map of saved values, falling back where one is missing.
package net.minecraft;

import com.mojang.serialization.Codec;
import java.util.Map;
import java.util.Optional;

public class class_11368 {
    private final Map<String, Object> values;

    public class_11368(Map<String, Object> values) {
        this.values = values;
    }

    public String method_71428(String key, String fallback) {
        return values.get(key) instanceof String s ? s : fallback;
    }

    public int method_71424(String key, int fallback) {
        return values.get(key) instanceof Integer i ? i : fallback;
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<T> method_71426(String key, Codec<T> codec) {
        return Optional.ofNullable((T) values.get(key));
    }
}
