// Stand-in for DataFixerUpper's MapCodec: a plain token.
package com.mojang.serialization;

public final class MapCodec<A> {
}
