// Stand-in for Fabric API's creative tab entry list.
package net.fabricmc.fabric.api.itemgroup.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_1792;

public class FabricItemGroupEntries {
    private final List<class_1792> items = new ArrayList<>();

    public void method_45421(class_1792 item) {
        items.add(item);
    }

    /** Host side: what the tab holds. */
    public List<class_1792> items() {
        return items;
    }
}
