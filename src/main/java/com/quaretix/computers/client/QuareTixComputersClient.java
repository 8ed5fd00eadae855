/*
 * Registers three client-side receivers for server payloads at startup. An open-computer payload
 * replaces the current screen with a new ComputerScreen built from that payload. Terminal text and
 * browser pages are handed to that screen only while it is still the current one. Terminal text
 * falls back to green chat text when no ComputerScreen is showing, while a browser page that
 * arrives with no ComputerScreen showing is dropped.
 */
package com.quaretix.computers.client;

import com.quaretix.computers.client.screen.ComputerScreen;
import com.quaretix.computers.net.ModPayloads;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class QuareTixComputersClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // open a computer GUI
        ClientPlayNetworking.registerGlobalReceiver(ModPayloads.OpenComputerPayload.TYPE,
                (payload, context) -> {
                    class_310 client = context.client();
                    client.method_1507(new ComputerScreen(payload));
                });

        // program output -> feed the open terminal, or chat fallback
        ClientPlayNetworking.registerGlobalReceiver(ModPayloads.TerminalLinesPayload.TYPE,
                (payload, context) -> {
                    class_437 current = context.client().field_1755;
                    // The current screen is checked when each payload arrives, because it may no
                    // longer be a ComputerScreen by the time the server answers.
                    if (current instanceof ComputerScreen cs) {
                        cs.printBlock(payload.text());
                    } else if (context.client().field_1724 != null) {
                        context.client().field_1724.method_7353(
                                class_2561.method_43470(payload.text()).method_27692(class_124.field_1060), false);
                    }
                });

        // LaughBrowser page -> hand to an open computer screen
        ClientPlayNetworking.registerGlobalReceiver(ModPayloads.BrowserPagePayload.TYPE,
                (payload, context) -> {
                    class_437 current = context.client().field_1755;
                    if (current instanceof ComputerScreen cs) {
                        cs.deliverBrowserPage(payload);
                    }
                });
    }
}
