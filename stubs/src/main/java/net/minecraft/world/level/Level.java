// Stand-in for Minecraft's net.minecraft.world.level.Level.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * A level: its entities in a list, its blocks in a map (air where nothing is set), game time and day time,
 * a random source, the dimension key and one biome for the whole level. Sounds and particles are dropped.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = dimension("overworld");
    public static final ResourceKey<Level> f_46429_ = dimension("the_nether");
    public static final ResourceKey<Level> f_46430_ = dimension("the_end");

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, BLOW }

    /** isClientSide */
    public final boolean f_46443_;
    /** random */
    public final RandomSource f_46441_ = RandomSource.m_216327_();

    private final ResourceKey<Level> dimension;
    protected final List<Entity> entities = new ArrayList<>();
    protected final Map<Long, BlockState> blocks = new HashMap<>();
    protected long gameTime;
    protected long dayTime;
    /** Set for every level by the server (MinecraftServer.m_7835_). */
    public net.minecraft.world.Difficulty difficulty = net.minecraft.world.Difficulty.NORMAL;
    /** Stand-in's own: the biome of every position of this level. */
    public ResourceKey<Biome> biome = Biomes.f_48202_;
    private final DamageSources damageSources = new DamageSources();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.f_46443_ = isClientSide;
    }

    private static ResourceKey<Level> dimension(String name) {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(name));
    }

    private static long key(BlockPos pos) { return key(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()); }

    private static long key(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    // ---- general ----

    /** isClientSide */
    public boolean m_5776_() { return f_46443_; }
    /** getRandom */
    public RandomSource m_213780_() { return f_46441_; }
    /** dimension */
    public ResourceKey<Level> m_46472_() { return dimension; }
    /** getServer */
    @Nullable public MinecraftServer m_7654_() { return null; }
    /** getGameTime */
    public long m_46467_() { return gameTime; }
    /** damageSources */
    public DamageSources m_269111_() { return damageSources; }
    /** getMaxBuildHeight */
    public int m_151558_() { return 320; }
    /** getMinBuildHeight */
    public int m_141937_() { return -64; }
    /** getDifficulty */
    public net.minecraft.world.Difficulty m_46791_() { return difficulty; }
    /** getBiome */
    public Holder<Biome> m_204166_(BlockPos pos) { return new Holder.Reference<>(biome, new Biome()); }
    /** getChunkAt */
    public LevelChunk m_46745_(BlockPos pos) { return new LevelChunk(this, pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    // ---- blocks ----

    /** getBlockState */
    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(key(pos));
        return state != null ? state : Blocks.f_50016_.m_49966_();
    }

    /** noCollision(entity, box): no block's collision shape meets the box (the stand-in has no colliding entities or border) */
    public boolean m_45756_(@Nullable Entity entity, AABB box) {
        for (int x = (int) Math.floor(box.f_82288_); x < box.f_82291_; x++)
            for (int y = (int) Math.floor(box.f_82289_); y < box.f_82292_; y++)
                for (int z = (int) Math.floor(box.f_82290_); z < box.f_82293_; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = m_8055_(pos).m_60812_(this, pos);
                    if (!shape.m_83281_() && shape.m_83215_().m_82383_(new Vec3(x, y, z)).m_82381_(box)) return false;
                }
        return true;
    }

    /** setBlock: true when the state changed */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        long k = key(pos);
        BlockState old = state.m_60795_() ? blocks.remove(k) : blocks.put(k, state);
        return old != state && !(old == null && state.m_60795_());
    }

    /** setBlockAndUpdate */
    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }
    /** removeBlock */
    public boolean m_7471_(BlockPos pos, boolean isMoving) { return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); }
    /** destroyBlock (no drops in the stand-in) */
    public boolean m_46961_(BlockPos pos, boolean dropBlock) {
        return !m_8055_(pos).m_60795_() && m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }
    /** isEmptyBlock */
    public boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }

    /** getHeight: one above the highest non-air block of the column, or the bottom of the world */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        int top = m_141937_();
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            BlockState s = blocks.get(key(x, y, z));
            if (s != null && !s.m_60795_()) { top = y + 1; break; }
        }
        return top;
    }

    /** getHeightmapPos */
    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    // ---- entities ----

    /** addFreshEntity: Forge's EntityJoinLevelEvent first (cancelled -> not added) */
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || entities.contains(entity)) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false))) return false;
        entities.add(entity);
        return true;
    }

    /** The entities still in the level (removed ones are dropped from the list here). */
    protected List<Entity> live() {
        entities.removeIf(Entity::m_213877_);
        return entities;
    }

    /** getEntity by network id */
    @Nullable public Entity m_6815_(int id) {
        for (Entity e : live()) if (e.m_19879_() == id) return e;
        return null;
    }

    /** getPlayerByUUID */
    @Nullable public Player m_46003_(UUID uuid) {
        for (Entity e : live()) if (e instanceof Player p && uuid.equals(p.m_20148_())) return p;
        return null;
    }

    /** getNearestPlayer within distance (negative: any distance) */
    @Nullable public Player m_45930_(Entity from, double distance) {
        Player best = null;
        double bestSq = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Entity e : live()) {
            if (!(e instanceof Player p) || p.m_5833_()) continue;
            double d = p.m_20280_(from);
            if (d <= bestSq) { best = p; bestSq = d; }
        }
        return best;
    }

    /** getEntities(except, box) */
    public List<Entity> m_45933_(@Nullable Entity except, AABB box) { return m_6249_(except, box, e -> true); }

    /** getEntities(except, box, predicate) */
    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : live()) {
            if (e != except && e.m_20191_().m_82381_(box) && predicate.test(e)) out.add(e);
        }
        return out;
    }

    /** getEntitiesOfClass(class, box) */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    /** getEntitiesOfClass(class, box, predicate) */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : live()) {
            if (type.isInstance(e) && e.m_20191_().m_82381_(box)) {
                T t = type.cast(e);
                if (predicate.test(t)) out.add(t);
            }
        }
        return out;
    }

    // ---- effects without state ----

    /** broadcastEntityEvent (client-side effect; dropped) */
    public void m_7605_(Entity entity, byte event) {}
    /** playSound at a position (dropped) */
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    /** playSound at a block (dropped) */
    public void m_5594_(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    /** addParticle (dropped) */
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

    /** explode: recorded as an Explosion, nothing is applied */
    public Explosion m_255391_(@Nullable Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        return new Explosion(this, source, x, y, z, radius, fire);
    }
}
