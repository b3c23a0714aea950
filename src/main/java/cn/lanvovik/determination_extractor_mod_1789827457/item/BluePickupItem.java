package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.entity.BluePickupEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.ModEntities;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Blue Integrity's BLUE PICKUP ability.
 * Using it spawns a BluePickupEntity at the player's location and mounts
 * the player on it. A new one cannot be placed while another pickup owned
 * by the player is within 64 blocks.
 */
public class BluePickupItem extends Item {

    public BluePickupItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        if (!(player instanceof ServerPlayer serverPlayer)
                || !(level instanceof ServerLevel serverLevel)) {
            return InteractionResultHolder.m_19100_(stack);
        }

        // Blocked while the item is on cooldown.
        if (serverPlayer.m_36335_().m_41519_(this)) {
            return InteractionResultHolder.m_19100_(stack);
        }

        // Check: is there already an active BluePickupEntity for this player nearby?
        java.util.UUID playerUUID = serverPlayer.m_20148_();
        // The box is the player's bounding box grown 64 blocks along every axis, so the limit is
        // per axis rather than a true distance. Pickups outside it do not block a new one.
        AABB searchBox = serverPlayer.m_20191_().m_82400_(64.0);
        // Only pickups whose owner UUID equals this player's count. Pickups owned by others, or
        // with a null owner, never block placement.
        List<BluePickupEntity> existing = serverLevel.m_6443_(
                BluePickupEntity.class,
                searchBox,
                e -> playerUUID.equals(e.getOwnerUUID()));

        if (!existing.isEmpty()) {
            serverPlayer.m_5661_(
                    Component.m_237115_(
                            "message.determination_extractor_mod_1789827457.blue_pickup_exists"), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        // Spawn the rideable pickup entity at the player's feet.
        BluePickupEntity pickup = new BluePickupEntity(ModEntities.BLUE_PICKUP.get(), serverLevel);
        // The pickup takes the player's position and yaw, with pitch 0.
        pickup.m_7678_(serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_(),
                serverPlayer.m_146908_(), 0.0f);
        // The owner is set before the entity joins the level, so the ownership check above can
        // find it on the next use.
        pickup.setOwner(serverPlayer);
        serverLevel.m_7967_(pickup);

        // Mount the player on the new pickup.
        serverPlayer.m_7998_(pickup, true);

        // The mount happens only after the entity is added to the level. The held stack is
        // returned without being reduced.
        return InteractionResultHolder.m_19092_(stack, false);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip,
                        TooltipFlag flag) {
        tooltip.add(Component.m_237115_(
                "tooltip.determination_extractor_mod_1789827457.blue_pickup")
                .m_130940_(ChatFormatting.BLUE));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
