// Stand-in for Fabric API's server networking: routes payloads to and from the one local client, queued as over a connection.
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static final Deque<Runnable> QUEUE = new ArrayDeque<>();

    private ServerPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.put(type.id(), handler) == null;
    }

    public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
        return player.hasClientMod() && ClientPlayNetworking.hasReceiver(type);
    }

    public static void send(class_3222 player, class_8710 payload) {
        if (!PayloadTypeRegistry.playS2C().has(payload.method_56479())) {
            throw new IllegalArgumentException("payload " + payload.method_56479().id() + " is not registered for S2C");
        }
        if (player.hasClientMod()) {
            QUEUE.add(() -> ClientPlayNetworking.receive(payload));
        }
    }

    /** The client side's half of the connection: a payload for the server, from {@code player}. */
    @SuppressWarnings("unchecked")
    public static void queueFromClient(class_3222 player, class_8710 payload) {
        QUEUE.add(() -> {
            PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().id());
            if (handler != null) {
                handler.receive(payload, new Context(player));
            }
        });
    }

    /** Host side: hands over everything queued, including what the receivers queue meanwhile. */
    public static void deliverQueued() {
        while (!QUEUE.isEmpty()) {
            QUEUE.poll().run();
        }
    }

    /** Host side: a new connection starts with nothing in flight. */
    public static void clearQueue() {
        QUEUE.clear();
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_3222 player) {
    }
}
