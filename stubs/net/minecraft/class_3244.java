// Stand-in for Minecraft's ServerPlayNetworkHandler: the connection's latency.
package net.minecraft;

public class class_3244 {
    private final int latency;

    public class_3244(int latency) {
        this.latency = latency;
    }

    public int method_52405() {
        return latency;
    }
}
