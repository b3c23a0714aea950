// Stand-in for Minecraft's net.minecraft.server.players.PlayerList.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final UserBanList bans = new UserBanList();
    private final Set<UUID> ops = new HashSet<>();
    /** The players' data saved when they left, by UUID. */
    private final Map<UUID, CompoundTag> saved = new HashMap<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    /** Puts a logged-in player on the list (replacing one with the same UUID), giving it a connection if it has none. */
    public void add(ServerPlayer player) {
        players.removeIf(p -> p.m_20148_().equals(player.m_20148_()));
        if (player.f_8906_ == null) new ServerGamePacketListenerImpl(server, player);
        players.add(player);
        server.m_129927_().m_10991_(player.m_36316_());
    }

    /** remove: a player logs out (Forge's PlayerLoggedOutEvent first), is saved, and leaves its level and the list. */
    public void m_11286_(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        saved.put(player.m_20148_(), player.m_20240_(new CompoundTag()));
        if (player.m_9236_() instanceof ServerLevel level) level.m_143261_(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    /** Stand-in's own: a joining player takes what was saved of him when he last left (the server's player data). */
    public void loadSaved(ServerPlayer player) {
        CompoundTag tag = saved.get(player.m_20148_());
        if (tag != null) player.m_20258_(tag);
    }

    public List<ServerPlayer> m_11314_() { return players; }

    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /**
     * Replaces a player by a fresh one with the same profile and UUID in its respawn level (at its respawn
     * position, else the level's spawn), keeping the connection; with keepEverything the inventory, health and
     * food come along (the inventory also under keepInventory), and the curios still worn always (Curios). Of the
     * Forge persistent data only the "PlayerPersisted" sub-tag survives, as in Forge.
     */
    public ServerPlayer m_11236_(ServerPlayer old, boolean keepEverything) {
        players.remove(old);
        ServerLevel level = server.m_129880_(old.m_8963_());
        if (level == null) level = server.m_129783_();
        if (old.m_9236_() instanceof ServerLevel oldLevel) oldLevel.m_143261_(old, Entity.RemovalReason.DISCARDED);
        ServerPlayer fresh = new ServerPlayer(server, level, old.m_36316_());
        fresh.m_20084_(old.m_20148_());
        fresh.f_8906_ = old.f_8906_;
        if (fresh.f_8906_ != null) fresh.f_8906_.f_9743_ = fresh;
        fresh.m_9158_(old.m_8963_(), old.m_8961_(), 0.0F, false, false);
        fresh.m_143403_(old.f_8941_.m_9290_());
        if (keepEverything || server.keepInventory) {
            Inventory from = old.m_150109_(), to = fresh.m_150109_();
            for (int i = 0; i < from.f_35974_.size(); i++) to.f_35974_.set(i, from.f_35974_.get(i));
            for (int i = 0; i < from.f_35975_.size(); i++) to.f_35975_.set(i, from.f_35975_.get(i));
            for (int i = 0; i < from.f_35976_.size(); i++) to.f_35976_.set(i, from.f_35976_.get(i));
            to.f_35977_ = from.f_35977_;
        }
        if (keepEverything) {
            fresh.m_36324_().m_38705_(old.m_36324_().m_38702_());
            fresh.m_36324_().m_38717_(old.m_36324_().m_38722_());
            fresh.m_21153_(old.m_21223_());
        }
        top.theillusivec4.curios.common.inventory.CurioInventory.carryOver(old, fresh);
        if (old.getPersistentData().m_128425_("PlayerPersisted", 10))
            fresh.getPersistentData().m_128365_("PlayerPersisted", old.getPersistentData().m_128469_("PlayerPersisted").m_6426_());
        BlockPos pos = old.m_8961_();
        if (pos != null) fresh.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        else {
            BlockPos spawn = level.m_220360_();
            fresh.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0.0F, 0.0F);
        }
        level.m_143334_(fresh);
        players.add(fresh);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, keepEverything));
        return fresh;
    }

    public UserBanList m_11295_() { return bans; }

    public boolean m_11303_(GameProfile profile) { return ops.contains(profile.getId()); }
    public void setOp(GameProfile profile, boolean op) { if (op) ops.add(profile.getId()); else ops.remove(profile.getId()); }

    public void m_240416_(Component message, boolean overlay) {
        for (ServerPlayer p : players) p.m_5661_(message, overlay);
    }
}
