// Stand-in for Minecraft's CommandManager: node builders and the permission level check.
package net.minecraft;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import java.util.function.Predicate;

public final class class_2170 {
    /** The game masters' permission level. */
    public static final int field_31839 = 2;

    private class_2170() {
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    public static RequiredArgumentBuilder<class_2168, String> method_9244(String name, StringArgumentType type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /**
     * The level comes from the wrapped player in this stub, unlike Minecraft, which checks the
     * command source's own permission level.
     */
    public static Predicate<class_2168> method_71774(int level) {
        return source -> source.method_9207().permissionLevel() >= level;
    }
}
