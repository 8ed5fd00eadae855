// Stand-in for Fabric API's client networking: the local client's receivers and its sends to the integrated server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static class_3222 serverPlayer;

    private ClientPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        // A repeat id replaces the handler here; Fabric keeps the first.
        return RECEIVERS.put(type.id(), handler) == null;
    }

    public static void send(class_8710 payload) {
        if (!PayloadTypeRegistry.playC2S().has(payload.method_56479())) {
            throw new IllegalArgumentException("payload " + payload.method_56479().id() + " is not registered for C2S");
        }
        // Without connect first, this queues with a null player; Fabric throws
        // IllegalStateException when not in game.
        ServerPlayNetworking.queueFromClient(serverPlayer, payload);
    }

    /** Host side: the server's player for this client's connection. */
    public static void connect(class_3222 player) {
        serverPlayer = player;
    }

    public static boolean hasReceiver(class_8710.class_9154<?> type) {
        return RECEIVERS.containsKey(type.id());
    }

    @SuppressWarnings("unchecked")
    public static void receive(class_8710 payload) {
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().id());
        if (handler != null) {
            handler.receive(payload, new Context(class_310.method_1551()));
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_310 client) {
    }
}
