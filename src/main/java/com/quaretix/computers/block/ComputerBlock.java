/*
 * Defines the computer block, which carries a direction property and owns a ComputerBlockEntity.
 * When a player uses it on the server, it counts a boot, plays a sound and opens the computer
 * screen. The screen opens through an OpenComputerPayload when the player's client can receive
 * that payload type, and otherwise through ShellEngine's chat boot screen.
 */
package com.quaretix.computers.block;

import com.quaretix.computers.blockentity.ComputerBlockEntity;
import com.quaretix.computers.config.LSComputersConfig;
import com.quaretix.computers.net.ModPayloads;
import com.quaretix.computers.shell.ShellEngine;
import com.mojang.serialization.MapCodec;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

/**
 * The Laugh School(TM) Computer. Flick the switch (right-click), stare at your beautiful
 * in-world sanctuary of computing experiences. Holds persistent state in its block entity.
 */
public class ComputerBlock extends class_2237 {
    public static final MapCodec<ComputerBlock> CODEC = method_54094(ComputerBlock::new);

    public ComputerBlock(class_4970.class_2251 properties) {
        super(properties);
        // The default state sets the direction property, which method_9515 must declare or the
        // state could not carry it.
        this.method_9590(this.field_10647.method_11664().method_11657(class_2383.field_11177, class_2350.field_11043));
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(class_2383.field_11177);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        // Uses the opposite of the context's direction, e.g. a context direction of north places
        // the block facing south.
        return this.method_9564().method_11657(class_2383.field_11177, context.method_8042().method_10153());
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        // Returns the same render type for every state.
        return class_2464.field_11458;
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new ComputerBlockEntity(pos, state);
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos,
                                      class_1657 player, class_3965 hit) {
        // Runs only on the server, for a server player, and only when the entity at pos is a
        // computer; every other case falls through to the same success result below.
        if (!level.method_8608() && player instanceof class_3222 sp
                && level.method_8321(pos) instanceof ComputerBlockEntity be) {
            // The boot count is bumped before the payload is built, so the fourth use sends 4.
            be.onBoot();
            level.method_8396(null, pos, class_3417.field_14791,
                    class_3419.field_15245, 0.6F, 1.4F);
            if (ServerPlayNetworking.canSend(sp, ModPayloads.OpenComputerPayload.TYPE)) {
                // The locked flag is true only when a password is set and this player has not
                // entered it this session; the owner flag and the encoded scores travel in the
                // same payload.
                ServerPlayNetworking.send(sp, new ModPayloads.OpenComputerPayload(
                        pos, be.getComputerName(), be.getBootCount(),
                        LSComputersConfig.get().motd,
                        be.isLocked() && !be.isAuthenticated(sp.method_5667()),
                        be.hasOwner(), encodeScores(be)));
            } else {
                // No client mod on this end -> chat boot screen.
                ShellEngine.chatBoot(sp, be);
            }
        }
        return class_1269.field_5812;
    }

    /**
     * Joins scores in map order as name=score pairs separated by ';', e.g. {snake=40, pong=7}
     * gives "snake=40;pong=7", and an empty map gives "".
     */
    private static String encodeScores(ComputerBlockEntity be) {
        StringBuilder sb = new StringBuilder();
        be.getHighScores().forEach((g, s) -> {
            // The separator is written only before the second and later entries, so there is no
            // leading or trailing ';'.
            if (sb.length() > 0) sb.append(';');
            sb.append(g).append('=').append(s);
        });
        return sb.toString();
    }
}
