// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode(this);
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    private BlockPos respawnPosition;
    private Entity camera = this;
    public String ipAddress = "127.0.0.1";

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
    }

    @Override
    public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; }

    @Override
    public boolean m_5833_() { return f_8941_.m_9290_() == GameType.SPECTATOR; }

    /** Changes the game mode and the abilities that come with it; false when it is already that mode. */
    public boolean m_143403_(GameType type) {
        // Unlike Minecraft, no cancellable Forge event or client packet comes first, and riding
        // and camera stay as they are.
        if (f_8941_.gameType == type) return false;
        f_8941_.gameType = type;
        Abilities a = m_150110_();
        boolean creative = type == GameType.CREATIVE, spectator = type == GameType.SPECTATOR;
        a.f_35936_ = creative || spectator;
        a.f_35934_ = creative || spectator;
        a.f_35937_ = creative;
        a.f_35938_ = type == GameType.SURVIVAL || creative;
        a.f_35935_ = spectator || (creative && a.f_35935_);
        m_6885_();
        return true;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Minecraft saves the mode's numeric id here, not its enum name.
        tag.m_128359_("playerGameType", f_8941_.gameType.name());
        if (respawnPosition != null) {
            tag.m_128405_("SpawnX", respawnPosition.m_123341_());
            tag.m_128405_("SpawnY", respawnPosition.m_123342_());
            tag.m_128405_("SpawnZ", respawnPosition.m_123343_());
            tag.m_128359_("SpawnDimension", respawnDimension.m_135782_().toString());
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("playerGameType")) f_8941_.gameType = GameType.valueOf(tag.m_128461_("playerGameType"));
        if (tag.m_128441_("SpawnX")) {
            respawnPosition = new BlockPos(tag.m_128451_("SpawnX"), tag.m_128451_("SpawnY"), tag.m_128451_("SpawnZ"));
            respawnDimension = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(tag.m_128461_("SpawnDimension")));
        }
    }

    public String m_9239_() { return ipAddress; }

    public ResourceKey<Level> m_8963_() { return respawnDimension; }
    public BlockPos m_8961_() { return respawnPosition; }

    public void m_9158_(ResourceKey<Level> dimension, BlockPos position, float angle, boolean forced, boolean sendMessage) {
        // Angle, forced and sendMessage are ignored; Minecraft keeps angle and forced and resets
        // to the overworld on a null position.
        this.respawnDimension = dimension;
        this.respawnPosition = position;
    }

    public Entity m_8954_() { return camera; }
    public void m_9213_(Entity entity) { this.camera = entity == null ? this : entity; }

    /** Operators (on the server's op list) have level 4, everyone else 0. */
    @Override
    public boolean m_20310_(int level) {
        int own = f_8924_ != null && f_8924_.m_6846_().m_11303_(m_36316_()) ? 4 : 0;
        return own >= level;
    }

    /** Moves the player to a position in a level, taking it out of its old level when that differs. */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != m_9236_()) {
            if (m_9236_() instanceof ServerLevel old) old.m_143261_(this, RemovalReason.CHANGED_DIMENSION);
            m_284535_(level);
            level.m_143334_(this);
        }
        // Minecraft also resets the camera, dismounts the player and sends the move.
        m_7678_(x, y, z, yRot, xRot);
    }
}
