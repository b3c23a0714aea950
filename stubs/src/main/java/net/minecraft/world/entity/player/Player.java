// Stand-in for Minecraft's net.minecraft.world.entity.player.Player.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

public abstract class Player extends LivingEntity {
    /** A message shown to this player: chat ({@code overlay} false) or the action bar. */
    public record Message(Component text, boolean overlay) {}

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    protected FoodData foodData = new FoodData();
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;
    /** Every message sent to this player, in order. */
    public final List<Message> messages = new ArrayList<>();
    protected int attackStrengthTicker = 100;
    private Pose forcedPose;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = gameProfile;
        // With no profile id the entity keeps its own UUID, whereas the game derives an
        // offline-player UUID from the profile name.
        if (gameProfile.getId() != null) m_20084_(gameProfile.getId()); // a player's UUID is its profile's
        this.f_36095_ = new InventoryMenu(inventory, !level.f_46443_, this);
        this.f_36096_ = f_36095_;
    }

    @Override
    public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }

    /** Hands and armour live in the inventory. */
    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(armorIndex(slot));
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(armorIndex(slot), stack);
        }
    }

    private static int armorIndex(EquipmentSlot slot) {
        return switch (slot) { case FEET -> 0; case LEGS -> 1; case CHEST -> 2; default -> 3; };
    }

    /** Forge posts PlayerTickEvent START and END around the player's tick. */
    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        if (!m_9236_().f_46443_) foodData.m_38710_(this);
        attackStrengthTicker++;
        cooldowns.m_41518_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Unlike the game, experience, score, ender chest items and the fly and walk speeds are
        // not written.
        ListTag items = new ListTag();
        saveList(items, inventory.f_35974_, 0);
        saveList(items, inventory.f_35975_, 100);
        saveList(items, inventory.f_35976_, 150);
        tag.m_128365_("Inventory", items);
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
        tag.m_128405_("foodLevel", foodData.m_38702_());
        tag.m_128350_("foodSaturationLevel", foodData.m_38722_());
        CompoundTag a = new CompoundTag();
        a.m_128379_("invulnerable", abilities.f_35934_);
        a.m_128379_("flying", abilities.f_35935_);
        a.m_128379_("mayfly", abilities.f_35936_);
        a.m_128379_("instabuild", abilities.f_35937_);
        a.m_128379_("mayBuild", abilities.f_35938_);
        tag.m_128365_("abilities", a);
    }

    private static void saveList(ListTag out, List<ItemStack> list, int base) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).m_41619_()) continue;
            CompoundTag t = list.get(i).m_41739_(new CompoundTag());
            // Slot is written as an int; the game writes a byte, though the loader's getInt reads
            // either.
            t.m_128405_("Slot", base + i);
            out.add(t);
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inventory.m_6211_();
        ListTag items = tag.m_128437_("Inventory", 10);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag t = items.m_128728_(i);
            int slot = t.m_128451_("Slot");
            ItemStack stack = ItemStack.m_41712_(t);
            if (slot < 100 && slot < inventory.f_35974_.size()) inventory.f_35974_.set(slot, stack);
            else if (slot >= 100 && slot < 100 + inventory.f_35975_.size()) inventory.f_35975_.set(slot - 100, stack);
            else if (slot == 150) inventory.f_35976_.set(0, stack);
        }
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
        if (tag.m_128441_("foodLevel")) {
            foodData.m_38705_(tag.m_128451_("foodLevel"));
            foodData.m_38717_(tag.m_128457_("foodSaturationLevel"));
        }
        if (tag.m_128441_("abilities")) {
            CompoundTag a = tag.m_128469_("abilities");
            abilities.f_35934_ = a.m_128471_("invulnerable");
            abilities.f_35935_ = a.m_128471_("flying");
            abilities.f_35936_ = a.m_128471_("mayfly");
            abilities.f_35937_ = a.m_128471_("instabuild");
            abilities.f_35938_ = a.m_128471_("mayBuild");
        }
    }

    /** Abilities' invulnerability (creative) shields from all but bypassing damage. */
    @Override
    public boolean m_6673_(DamageSource source) {
        // The game checks creative invulnerability in hurt instead, and also applies drowning,
        // fall, fire and freeze game-rule checks here that this stub skips.
        return super.m_6673_(source) || abilities.f_35934_ && !source.m_269533_(DamageTypeTags.f_268738_);
    }

    /** On death the whole inventory is dropped, unless the server keeps inventories. */
    @Override
    protected void m_5907_() {
        super.m_5907_();
        MinecraftServer server = m_9236_().m_7654_();
        // The game reads the keepInventory game rule and first destroys Curse of Vanishing items;
        // neither happens here.
        if (server != null && server.keepInventory) return;
        for (List<ItemStack> list : List.of(inventory.f_35974_, inventory.f_35975_, inventory.f_35976_)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).m_41619_()) continue;
                m_36176_(list.get(i), true);
                list.set(i, ItemStack.f_41583_);
            }
        }
    }

    /** Forge: a pose that overrides the one the player would take; null to clear. */
    public void setForcedPose(Pose pose) { this.forcedPose = pose; }
    public Pose getForcedPose() { return forcedPose; }

    public GameProfile m_36316_() { return gameProfile; }
    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public ItemCooldowns m_36335_() { return cooldowns; }
    public FoodData m_36324_() { return foodData; }

    /**
     * Fixed false; the game's subclasses answer from the game mode.
     */
    public boolean m_7500_() { return false; }
    @Override
    public boolean m_5833_() { return false; }
    public boolean m_36391_(boolean canAlwaysEat) {
        return canAlwaysEat || abilities.f_35934_ || foodData.m_38702_() < 20;
    }

    public boolean m_36341_() { return m_6144_(); }

    /** Abilities changed: the real game syncs them to the client; nothing to do here. */
    public void m_6885_() {}

    public void m_5661_(Component message, boolean overlay) { messages.add(new Message(message, overlay)); }

    @Override
    public void m_213846_(Component message) { messages.add(new Message(message, false)); }

    /** Puts the stack into the inventory (shrinking it); true when all of it went in. */
    public boolean m_36356_(ItemStack stack) { return inventory.m_36054_(stack); }

    /** Throws the stack into the world from eye height; null for an empty stack. */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        // No throw motion is given and the thrower is never recorded, whatever includeThrowerName
        // says; the game sets both.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        m_9236_().m_7967_(item);
        return item;
    }

    public float m_36403_(float partialTick) {
        double speed = m_21133_(Attributes.f_22283_);
        float delay = (float) (speed <= 0 ? 20.0 : 20.0 / speed);
        return Math.max(0.0F, Math.min(1.0F, (attackStrengthTicker + partialTick) / delay));
    }

    public void m_36334_() { attackStrengthTicker = 0; }

    /** A plain melee hit (after Forge's AttackEntityEvent): attack damage scaled by the charge, then the charge resets. */
    public void m_5706_(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) return;
        // Damage grows linearly with the charge; the game multiplies by 0.2 + 0.8 × charge², so
        // half charge gives 50% here but 40% there, and adds crits, sweeps, knockback and
        // enchantments.
        float damage = (float) m_21133_(Attributes.f_22281_) * m_36403_(0.5F);
        m_36334_();
        if (damage > 0) target.m_6469_(m_269291_().m_269075_(this), damage);
    }
}
