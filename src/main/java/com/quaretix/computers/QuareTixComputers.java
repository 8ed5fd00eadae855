/*
 * Sets up the mod at startup: it loads the config, registers the computer block, its item and its
 * block entity type, adds the item to a creative tab, sets up network payloads and server
 * receivers, and registers two commands. The order matters because the item and the block entity
 * type are both built from the block registered just before them. ComputerBlockEntity's
 * constructor reads COMPUTER_BLOCK_ENTITY, so no computer entity can be created correctly before
 * this method has run. The /pc command passes the typed text to ShellEngine, which runs it against
 * the nearest computer it finds.
 */
package com.quaretix.computers;

import com.quaretix.computers.block.ComputerBlock;
import com.quaretix.computers.blockentity.ComputerBlockEntity;
import com.quaretix.computers.config.LSComputersConfig;
import com.quaretix.computers.net.ModPayloads;
import com.quaretix.computers.shell.ShellEngine;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2170;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2561;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Laugh School(TM) Computers — interactive in-game computers for Minecraft 1.21.11.
 *
 * Place ({@code lscomputers:computer}), flick it on, and use LaughOS.
 * {@code /pc <cmd>} works as a typed-chat path, and /lscomputers reload reloads the config.
 */
public class QuareTixComputers implements ModInitializer {
    public static final String MOD_ID = "lscomputers";
    public static final Logger LOGGER = LoggerFactory.getLogger("QuareTix Computers");

    /**
     * These three are assigned only in onInitialize and stay null until it runs.
     */
    public static class_2248 COMPUTER_BLOCK;
    public static class_1792 COMPUTER_ITEM;
    public static class_2591<ComputerBlockEntity> COMPUTER_BLOCK_ENTITY;

    /**
     * Builds an identifier in this mod's namespace, e.g. id("computer") gives
     * lscomputers:computer.
     */
    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        // The config is loaded first, ahead of registration and the command hooks.
        LSComputersConfig.load();

        // The same key goes into the block settings and into the register call, so both agree on
        // the block's id.
        class_5321<class_2248> bKey = class_5321.method_29179(class_7924.field_41254, id("computer"));
        // The last setting ignores the state it is given, so every state of the block gets the
        // value 3.
        COMPUTER_BLOCK = class_2378.method_39197(
                class_7923.field_41175,
                bKey,
                new ComputerBlock(class_4970.class_2251.method_9637()
                        .method_63500(bKey)
                        .method_9632(2.5f)
                        .method_9626(class_2498.field_11533)
                        .method_29292()
                        .method_9631(s -> 3))
        );

        // The item is built around COMPUTER_BLOCK, which is why the block must already be
        // registered here.
        class_5321<class_1792> iKey = class_5321.method_29179(class_7924.field_41197, id("computer"));
        COMPUTER_ITEM = class_2378.method_39197(
                class_7923.field_41178,
                iKey,
                new class_1747(COMPUTER_BLOCK, new class_1792.class_1793().method_63686(iKey).method_63685())
        );

        COMPUTER_BLOCK_ENTITY = class_2378.method_10230(
                class_7923.field_41181,
                id("computer"),
                FabricBlockEntityTypeBuilder.create(ComputerBlockEntity::new, COMPUTER_BLOCK).build()
        );

        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40198)
                .register(entries -> entries.method_45421(COMPUTER_ITEM));

        // Payload types are registered before the server receivers that handle them.
        ModPayloads.registerCommon();
        ModPayloads.registerServerReceivers();

        // /lscomputers reload | /pc typed-chat fallback.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // The reload subcommand reruns the same load as at startup and sits behind a
            // permission requirement on the root literal.
            dispatcher.register(class_2170.method_9247("lscomputers")
                    .requires(class_2170.method_71774(class_2170.field_31839))
                    .then(class_2170.method_9247("reload").executes(ctx -> {
                        LSComputersConfig.load();
                        ctx.getSource().method_9226(() -> class_2561.method_43470("[LaughOS] Config reloaded."), true);
                        return 1;
                    })));
            // Bare /pc only prints usage; the argument branch below does the work.
            dispatcher.register(class_2170.method_9247("pc")
                    .executes(ctx -> {
                        var player = ctx.getSource().method_9207();
                        ShellEngine.reply(player, "LaughOS chat mode - stand near a computer and use: /pc <command>\n"
                                + "example: /pc help");
                        return 1;
                    })
                    .then(class_2170.method_9244("command", StringArgumentType.greedyString()).executes(ctx -> {
                        var player = ctx.getSource().method_9207();
                        class_2338 near = ShellEngine.findNearestComputer(player);
                        if (near == null) {
                            ShellEngine.reply(player, "no computer nearby - stand within a few blocks of one.");
                        } else {
                            ShellEngine.handle(player, near, StringArgumentType.getString(ctx, "command"));
                        }
                        // Returns 1 whether or not a computer was found, so a miss is reported
                        // only through the chat reply.
                        return 1;
                    })));
        });

        LOGGER.info("Laugh School(TM) Computers booted for 1.21.11. Have a very funny day.");
    }
}
