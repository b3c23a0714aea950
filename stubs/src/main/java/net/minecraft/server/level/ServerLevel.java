// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel.
package net.minecraft.server.level;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** The server's level: its server, saved data (files under dataFolder, none when null), spawn and chunk source. */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource;
    private BlockPos spawnPos = new BlockPos(0, 64, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, @Nullable File dataFolder) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder);
        this.chunkSource = new ServerChunkCache(this);
    }

    /** getServer */
    @Override public MinecraftServer m_7654_() { return server; }
    /** getDataStorage */
    public DimensionDataStorage m_8895_() { return dataStorage; }
    /** getChunkSource */
    public ServerChunkCache m_7726_() { return chunkSource; }
    /** getSharedSpawnPos */
    public BlockPos m_220360_() { return spawnPos; }
    /** setDayTime */
    public void m_8615_(long time) { this.dayTime = time; }

    /** tick: game time and day time advance, then each entity that rides nothing ticks, its passengers after it */
    public void m_8793_(BooleanSupplier hasTimeLeft) {
        gameTime++;
        dayTime++;
        for (Entity e : new ArrayList<>(live())) if (!e.m_213877_() && !e.m_20159_()) tickWithPassengers(e);
    }

    private void tickWithPassengers(Entity e) {
        e.m_8119_();
        for (Entity p : new ArrayList<>(e.m_20197_())) if (!p.m_213877_() && p.m_20202_() == e) tickWithPassengers(p);
    }

    /** addNewPlayer / addDuringTeleport: the player joins this level's entities */
    public void m_143334_(ServerPlayer player) { m_7967_(player); }

    /** removePlayerImmediately: the player leaves this level's entities (not otherwise marked removed) */
    public void m_143261_(ServerPlayer player, Entity.RemovalReason reason) { entities.remove(player); }

    /** getEntity by UUID */
    @Nullable public Entity m_8791_(UUID uuid) {
        for (Entity e : live()) if (uuid.equals(e.m_20148_())) return e;
        return null;
    }

    /** players: the players in this level */
    public java.util.List<ServerPlayer> m_6907_() {
        return live().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }

    /** getAllEntities (a copy, so callers may add or remove while iterating) */
    public Iterable<Entity> m_8583_() { return new ArrayList<>(live()); }

    /** A particle burst sent to the players (recorded, nothing drawn). */
    public record SentParticles(ParticleOptions particle, double x, double y, double z, int count) {}

    /** The latest particle bursts sent in this level (at most 4096 kept), for a reader to check. */
    public final java.util.Deque<SentParticles> particles = new java.util.ArrayDeque<>();

    /** sendParticles: recorded; returns how many players would have been sent to */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                  double dx, double dy, double dz, double speed) {
        if (particles.size() >= 4096) particles.removeFirst();
        particles.addLast(new SentParticles(particle, x, y, z, count));
        return 0;
    }
}
