// Stand-in for Minecraft's BlockEntity: a dirty flag, and save/load through map-backed views.
package net.minecraft;

public class class_2586 {
    private boolean dirty;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        if (type == null) {
            throw new IllegalStateException("block entity type is not registered");
        }
    }

    public void method_5431() {
        dirty = true;
    }

    protected void method_11007(class_11372 view) {
    }

    protected void method_11014(class_11368 view) {
    }

    /** Host side: writes this block entity as a world save does. */
    public final class_11372 save() {
        class_11372 view = new class_11372();
        method_11007(view);
        dirty = false;
        return view;
    }

    /** Host side: reads a saved block entity as a world load does. */
    public final void load(class_11368 view) {
        method_11014(view);
    }
}
