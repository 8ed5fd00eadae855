// Stand-in for DataFixerUpper's Codec: a plain token naming how a saved value is shaped.
package com.mojang.serialization;

import java.util.Map;

public final class Codec<A> {
    public static final Codec<String> STRING = new Codec<>();
    public static final Codec<Integer> INT = new Codec<>();

    private Codec() {
    }

    public static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new Codec<>();
    }
}
