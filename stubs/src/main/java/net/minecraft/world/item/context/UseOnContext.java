// Stand-in for Minecraft's net.minecraft.world.item.context.UseOnContext.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Lacks Minecraft's click location, horizontal direction, sneaking and rotation getters.
 */
public class UseOnContext {
    private final Level level;
    @Nullable private final Player player;
    private final InteractionHand hand;
    private final ItemStack itemStack;
    private final BlockHitResult hitResult;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hitResult) {
        this(player.m_9236_(), player, hand, player.m_21120_(hand), hitResult);
    }

    protected UseOnContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.itemStack = itemStack;
        this.hitResult = hitResult;
    }

    public Level m_43725_() { return level; }

    @Nullable
    public Player m_43723_() { return player; }

    public InteractionHand m_43724_() { return hand; }

    public ItemStack m_43722_() { return itemStack; }

    /** getClickedPos */
    public net.minecraft.core.BlockPos m_8083_() { return hitResult.m_82425_(); }

    /** getClickedFace */
    public net.minecraft.core.Direction m_43719_() { return hitResult.m_82434_(); }
}
