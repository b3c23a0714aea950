// Stand-in for Minecraft's net.minecraft.world.item.ItemStack.
package net.minecraft.world.item;

import java.util.Objects;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);

    @Nullable private final Item item;
    private int count;
    @Nullable private CompoundTag tag;

    public ItemStack(@Nullable ItemLike item) { this(item, 1); }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    public boolean m_41619_() { return item == null || item == Items.f_41852_ || count <= 0; }

    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }

    public boolean m_150930_(Item other) { return m_41720_() == other; }

    public boolean m_204117_(TagKey<Item> tagKey) {
        return !m_41619_() && ForgeRegistries.ITEMS.tags().getTag(tagKey).contains(item);
    }

    public int m_41613_() { return m_41619_() ? 0 : count; }

    public void m_41764_(int count) { this.count = count; }

    public void m_41769_(int amount) { this.count += amount; }

    public void m_41774_(int amount) { this.count -= amount; }

    public int m_41741_() { return m_41720_().m_41459_(); }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    @Nullable
    public CompoundTag m_41783_() { return tag; }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /**
     * Ignores the Unbreakable tag, which makes a stack non-damageable in Minecraft.
     */
    public boolean m_41763_() { return !m_41619_() && item.m_41462_() > 0; }

    public int m_41776_() { return m_41720_().m_41462_(); }

    public int m_41773_() { return tag == null ? 0 : Math.max(0, tag.m_128451_("Damage")); }

    public void m_41721_(int damage) { m_41784_().m_128405_("Damage", Math.max(0, damage)); }

    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        if (entity.m_9236_().f_46443_ || !m_41763_()) return;
        if (entity instanceof Player p && p.m_150110_().f_35937_) return;
        // Unlike Minecraft, no Unbreaking roll can cancel the damage, and breaking awards no stat.
        int damage = m_41773_() + amount;
        if (damage >= m_41776_()) {
            onBroken.accept(entity);
            m_41774_(1);
            m_41721_(0);
        } else {
            m_41721_(damage);
        }
    }

    public boolean m_41790_() { return m_41720_().m_5812_(this); }

    public int m_41779_() { return m_41720_().m_8105_(this); }

    public boolean m_41614_() { return m_41720_().m_41472_(); }

    // Save: "id" (registry id), "Count", and "tag" when present.
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = m_41619_() ? null : ForgeRegistries.ITEMS.getKey(item);
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        // Written as an int; Minecraft stores Count as a byte.
        out.m_128405_("Count", m_41613_());
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    // Load: an unknown or missing id gives the empty stack.
    public static ItemStack m_41712_(CompoundTag in) {
        ResourceLocation id = ResourceLocation.m_135820_(in.m_128461_("id"));
        Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
        if (item == null) return f_41583_;
        ItemStack stack = new ItemStack(item, in.m_128451_("Count"));
        if (in.m_128425_("tag", 10)) stack.tag = in.m_128469_("tag").m_6426_();
        return stack;
    }

    public static boolean m_41728_(ItemStack a, ItemStack b) {
        if (a.m_41619_() && b.m_41619_()) return true;
        return a.m_41720_() == b.m_41720_() && a.m_41613_() == b.m_41613_() && Objects.equals(a.tag, b.tag);
    }
}
