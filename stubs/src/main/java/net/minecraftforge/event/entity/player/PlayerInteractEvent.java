// Stand-in for Forge's net.minecraftforge.event.entity.player.PlayerInteractEvent.
package net.minecraftforge.event.entity.player;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Cancelable;

/** Base of the player's clicks; a cancelled event's cancellation result is what the action returns. */
public abstract class PlayerInteractEvent extends PlayerEvent {
    private final InteractionHand hand;
    private final BlockPos pos;
    @Nullable
    private final Direction face;
    private InteractionResult cancellationResult = InteractionResult.PASS;

    protected PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos, @Nullable Direction face) {
        super(player);
        this.hand = hand;
        this.pos = pos;
        this.face = face;
    }

    public InteractionHand getHand() { return hand; }

    public ItemStack getItemStack() { return getEntity().m_21120_(hand); }

    public BlockPos getPos() { return pos; }

    @Nullable
    public Direction getFace() { return face; }

    public Level getLevel() { return getEntity().m_9236_(); }

    public InteractionResult getCancellationResult() { return cancellationResult; }

    public void setCancellationResult(InteractionResult result) { this.cancellationResult = result; }

    /** Right-click on an entity. */
    @Cancelable
    public static class EntityInteract extends PlayerInteractEvent {
        private final Entity target;

        public EntityInteract(Player player, InteractionHand hand, Entity target) {
            super(player, hand, target.m_20183_(), null);
            this.target = target;
        }

        public Entity getTarget() { return target; }
    }

    /** Right-click on a block. */
    @Cancelable
    public static class RightClickBlock extends PlayerInteractEvent {
        /**
         * Unlike Forge, this stub's RightClickBlock takes a face instead of a hit result and has
         * no separate use-block and use-item results, so a listener can only cancel the whole
         * click.
         */
        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos, @Nullable Direction face) {
            super(player, hand, pos, face);
        }
    }

    /** Right-click with an item in the air. */
    @Cancelable
    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Player player, InteractionHand hand) {
            super(player, hand, player.m_20183_(), null);
        }
    }

    /** Left-click on a block (start of breaking). */
    @Cancelable
    public static class LeftClickBlock extends PlayerInteractEvent {
        public LeftClickBlock(Player player, BlockPos pos, @Nullable Direction face) {
            super(player, InteractionHand.MAIN_HAND, pos, face);
        }
    }
}
