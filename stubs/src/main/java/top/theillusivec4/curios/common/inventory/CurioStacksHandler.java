// Stand-in for Curios' top.theillusivec4.curios.common.inventory.CurioStacksHandler.
package top.theillusivec4.curios.common.inventory;

import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class CurioStacksHandler implements ICurioStacksHandler {
    private final String identifier;
    private final DynamicStackHandler stacks = new DynamicStackHandler();

    /**
     * Takes no owning inventory or slot settings, unlike the Curios constructor, which also gets
     * the owning item handler.
     */
    public CurioStacksHandler(String identifier) { this.identifier = identifier; }

    @Override
    public IDynamicStackHandler getStacks() { return stacks; }

    @Override
    public int getSlots() { return stacks.getSlots(); }

    @Override
    public String getIdentifier() { return identifier; }
}
