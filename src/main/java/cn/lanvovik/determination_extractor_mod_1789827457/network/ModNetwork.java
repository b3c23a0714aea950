/*
 * Defines the mod's single network channel, registers ten message types on it, and provides send
 * helpers for both directions. Each message class pairs a static encode with a decode that reads
 * the same fields in the same order. Each class also has a handle that defers its effect through
 * enqueueWork. Server-to-client messages overwrite static client-side fields or maps that other
 * code reads later, while the two client-to-server messages go to SaveManager or ModConfig once a
 * sender is present. Config edits make a round trip: a client sends ConfigUpdatePacket, the server
 * applies and saves it, then pushes a ConfigSyncPacket snapshot back out.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.network;

import cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SaveManager;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetwork {
    private ModNetwork() {}

    /**
     * Protocol version string; both channel predicates below compare against it, so changing any
     * packet's wire layout without changing this lets mismatched sides connect and misread each
     * other's bytes.
     */
    private static final String VERSION = "1";

    /**
     * A peer is accepted only when its reported version string equals VERSION exactly; any other
     * value, including none, fails the equality test.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(new ResourceLocation("determination_extractor_mod_1789827457", "main"))
            .networkProtocolVersion(() -> VERSION)
            .clientAcceptedVersions(v -> VERSION.equals(v))
            .serverAcceptedVersions(v -> VERSION.equals(v))
            .simpleChannel();

    /**
     * Must run on both client and server before any send, because a message class that was never
     * registered cannot be encoded or matched on arrival.
     */
    public static void register() {
        // Each post-increment hands the next message the current value, so LoveSyncPacket gets 0
        // and ConfigUpdatePacket gets 9; inserting or reordering a line renumbers every later
        // message, so both sides must run the same sequence.
        int id = 0;
        CHANNEL.registerMessage(id++, LoveSyncPacket.class, LoveSyncPacket::encode, LoveSyncPacket::decode, LoveSyncPacket::handle);
        CHANNEL.registerMessage(id++, PlayerLevelsPacket.class, PlayerLevelsPacket::encode, PlayerLevelsPacket::decode, PlayerLevelsPacket::handle);
        CHANNEL.registerMessage(id++, CutStatePacket.class, CutStatePacket::encode, CutStatePacket::decode, CutStatePacket::handle);
        CHANNEL.registerMessage(id++, GodAwePacket.class, GodAwePacket::encode, GodAwePacket::decode, GodAwePacket::handle);
        CHANNEL.registerMessage(id++, ScrollSelectPacket.class, ScrollSelectPacket::encode, ScrollSelectPacket::decode, ScrollSelectPacket::handle);
        CHANNEL.registerMessage(id++, VhsLockPacket.class, VhsLockPacket::encode, VhsLockPacket::decode, VhsLockPacket::handle);
        CHANNEL.registerMessage(id++, VhsBanScreenPacket.class, VhsBanScreenPacket::encode, VhsBanScreenPacket::decode, VhsBanScreenPacket::handle);
        CHANNEL.registerMessage(id++, GodStatePacket.class, GodStatePacket::encode, GodStatePacket::decode, GodStatePacket::handle);
        CHANNEL.registerMessage(id++, ConfigSyncPacket.class, ConfigSyncPacket::encode, ConfigSyncPacket::decode, ConfigSyncPacket::handle);
        CHANNEL.registerMessage(id++, ConfigUpdatePacket.class, ConfigUpdatePacket::encode, ConfigUpdatePacket::decode, ConfigUpdatePacket::handle);
    }

    /** Pushes the current permanent-god state to one player's client. */
    public static void sendGodState(ServerPlayer player, boolean isGod) {
        // Addressed to that one player's connection only; no other client receives it.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new GodStatePacket(isGod));
    }

    /** Pushes the current config values to one player's client. */
    public static void sendConfigSync(ServerPlayer player, Map<String, Double> values) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ConfigSyncPacket(values));
    }

    /** Sends a config edit from a client to the server (applied for the permanent god only). */
    public static void sendConfigUpdate(Map<String, Double> values) {
        CHANNEL.sendToServer(new ConfigUpdatePacket(values));
    }

    /** Client -> server: move the scroller selection one step. */
    public static void sendScrollSelect(boolean up) {
        CHANNEL.sendToServer(new ScrollSelectPacket(up));
    }

    /** Server -> client: set this client's VHS lock state. */
    public static void sendVhsLock(ServerPlayer player, boolean lock) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new VhsLockPacket(lock));
    }

    /** Server -> client: tell this client to start the 5s VHS ban screen. */
    public static void sendVhsBanScreen(ServerPlayer player) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new VhsBanScreenPacket());
    }

    /** Server -> client: set this client's awe lock state. */
    public static void sendGodAwe(ServerPlayer player, boolean locked) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new GodAwePacket(locked));
    }

    /** Sends the cut state of a mob to every player within 64 blocks in the same level. */
    public static void sendCutState(Entity entity, int armsRemoved, boolean halved) {
        // Only a server-side level qualifies; when called with a client-side entity the method
        // returns without sending anything.
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;
        // Without the object m_7654_ returns there is no player list to walk, so nothing is sent.
        if (level.m_7654_() == null) return;
        // One packet instance is built and reused for every recipient; the id from m_19879_
        // becomes the key the client stores in CLIENT_STATES.
        CutStatePacket packet = new CutStatePacket(entity.m_19879_(), armsRemoved, halved);
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            // A player must be in the very same level object and have an m_20280_ value below 64 ×
            // 64 = 4096, so 4000 passes while 4096 does not.
            if (player.m_9236_() == level && player.m_20280_(entity) < 64.0 * 64.0) {
                CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
            }
        }
    }

    /**
     * Arguments are forwarded positionally to LoveSyncPacket, so cap fills levelCap; swapping two
     * adjacent int or boolean parameters would still compile but put values in the wrong client
     * fields.
     */
    public static void send(ServerPlayer player, int level, int exp, float stamina, float staminaMax, boolean eyeWorn, boolean inCombat, boolean maidMode, int cap, int commitment, boolean fishWorn, boolean heroActive, boolean friendEyeWorn, int friendship, boolean friendBerserk) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new LoveSyncPacket(level, exp, stamina, staminaMax, eyeWorn, inCombat, maidMode, cap, commitment, fishWorn, heroActive, friendEyeWorn, friendship, friendBerserk));
    }

    /**
     * The whole map is sent each time, because the client handler replaces its cache rather than
     * merging.
     */
    public static void sendPlayerLevels(ServerPlayer player, java.util.Map<java.util.UUID, Integer> levels) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new PlayerLevelsPacket(levels));
    }

    /** Server -> client: every player's level, keyed by uuid. */
    public static final class PlayerLevelsPacket {
        private final java.util.Map<java.util.UUID, Integer> levels;

        public PlayerLevelsPacket(java.util.Map<java.util.UUID, Integer> levels) { this.levels = levels; }

        public static void encode(PlayerLevelsPacket msg, FriendlyByteBuf buf) {
            // The entry count goes first so decode knows how many key/value pairs to read; each
            // pair is then written key before value.
            buf.m_130130_(msg.levels.size());
            for (java.util.Map.Entry<java.util.UUID, Integer> e : msg.levels.entrySet()) {
                buf.m_130077_(e.getKey());
                buf.m_130130_(e.getValue());
            }
        }

        public static PlayerLevelsPacket decode(FriendlyByteBuf buf) {
            // Reads the count, then exactly that many pairs; a count of 0 yields an empty map, and
            // a repeated UUID keeps only the last value read.
            int size = buf.m_130242_();
            java.util.Map<java.util.UUID, Integer> levels = new java.util.HashMap<>();
            for (int i = 0; i < size; i++) {
                levels.put(buf.m_130259_(), buf.m_130242_());
            }
            return new PlayerLevelsPacket(levels);
        }

        public static void handle(PlayerLevelsPacket msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            // The cached map is swapped for the received one on the main thread; players absent
            // from the newest update vanish from the cache.
            context.enqueueWork(() -> clientLevels = msg.levels);
            context.setPacketHandled(true);
        }

        /** Client-side cache of every player's level, replaced wholesale each update. */
        public static volatile java.util.Map<java.util.UUID, Integer> clientLevels = new java.util.HashMap<>();
    }

    /** Server-sent cut state of a mob. */
    public static final class CutStatePacket {
        private final int entityId;
        private final int armsRemoved;
        private final boolean halved;

        public CutStatePacket(int entityId, int armsRemoved, boolean halved) {
            this.entityId = entityId;
            this.armsRemoved = armsRemoved;
            this.halved = halved;
        }

        public static void encode(CutStatePacket msg, FriendlyByteBuf buf) {
            buf.m_130130_(msg.entityId);
            // armsRemoved travels as one byte and decode reads it back with readByte, so only
            // values from -128 to 127 return unchanged.
            buf.writeByte(msg.armsRemoved);
            buf.writeBoolean(msg.halved);
        }

        public static CutStatePacket decode(FriendlyByteBuf buf) {
            return new CutStatePacket(buf.m_130242_(), buf.readByte(), buf.readBoolean());
        }

        public static void handle(CutStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> {
                // No arms removed and not halved counts as uncut, so the entry is dropped and the
                // map holds only cut mobs; for example (2, false) stores [2, 0], (0, true) stores
                // [0, 1], and (0, false) removes the id.
                if (msg.armsRemoved <= 0 && !msg.halved) {
                    CLIENT_STATES.remove(msg.entityId);
                } else {
                    CLIENT_STATES.put(msg.entityId, new int[]{msg.armsRemoved, msg.halved ? 1 : 0});
                }
            });
            context.setPacketHandled(true);
        }

        /** Client-side cache of entityId -> [armsRemoved, halvedFlag]. */
        public static final Map<Integer, int[]> CLIENT_STATES = new HashMap<>();
    }

    /** Server -> client: the awe lock state. */
    public static final class GodAwePacket {
        private final boolean locked;

        public GodAwePacket(boolean locked) { this.locked = locked; }

        public static void encode(GodAwePacket msg, FriendlyByteBuf buf) {
            buf.writeBoolean(msg.locked);
        }

        public static GodAwePacket decode(FriendlyByteBuf buf) {
            return new GodAwePacket(buf.readBoolean());
        }

        public static void handle(GodAwePacket msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            // Assigned on the main thread when the work runs, not on the network thread that
            // decoded the packet.
            context.enqueueWork(() -> clientLocked = msg.locked);
            context.setPacketHandled(true);
        }

        /** Client-side copy of the awe lock state. */
        public static volatile boolean clientLocked = false;
    }

    /** Client -> server: tell the server which way to move the scroller selection. */
    public static final class ScrollSelectPacket {
        private final boolean up;

        public ScrollSelectPacket(boolean up) {
            this.up = up;
        }

        public static void encode(ScrollSelectPacket msg, FriendlyByteBuf buf) {
            buf.writeBoolean(msg.up);
        }

        public static ScrollSelectPacket decode(FriendlyByteBuf buf) {
            return new ScrollSelectPacket(buf.readBoolean());
        }

        public static void handle(ScrollSelectPacket msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> {
                // The sender is looked up inside the queued task; when there is none, the scroll
                // request is dropped.
                ServerPlayer player = context.getSender();
                if (player != null) {
                    SaveManager.scrollSelect(player, msg.up);
                }
            });
            context.setPacketHandled(true);
        }
    }

    /** Server -> client: the VHS lock state. */
    public static final class VhsLockPacket {
        private final boolean locked;

        public VhsLockPacket(boolean locked) { this.locked = locked; }

        public static void encode(VhsLockPacket msg, FriendlyByteBuf buf) {
            buf.writeBoolean(msg.locked);
        }

        public static VhsLockPacket decode(FriendlyByteBuf buf) {
            return new VhsLockPacket(buf.readBoolean());
        }

        public static void handle(VhsLockPacket msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            // Replaces the previous value outright; a false packet is the only way the flag is
            // cleared.
            context.enqueueWork(() -> clientLocked = msg.locked);
            context.setPacketHandled(true);
        }

        /** Client-side copy of the VHS lock state. */
        public static volatile boolean clientLocked = false;
    }

    /** Server -> client: start (or extend) the 5s VHS ban screen. */
    public static final class VhsBanScreenPacket {
        /**
         * No payload: the arrival of the message is the whole signal.
         */
        public static void encode(VhsBanScreenPacket msg, FriendlyByteBuf buf) {}

        public static VhsBanScreenPacket decode(FriendlyByteBuf buf) {
            return new VhsBanScreenPacket();
        }

        public static void handle(VhsBanScreenPacket msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            // The deadline is reset from the client's clock on arrival, so a packet at t = 1000 ms
            // sets 6000 and another at t = 3000 ms moves it to 8000.
            context.enqueueWork(() -> banScreenUntil = System.currentTimeMillis() + 5000L);
            context.setPacketHandled(true);
        }

        /** Client-side timestamp (millis) until which the ban screen is shown. */
        public static volatile long banScreenUntil = 0L;
    }

    /** Server -> client: tell a client whether they are the permanent god. */
    public static final class GodStatePacket {
        private final boolean isGod;

        public GodStatePacket(boolean isGod) { this.isGod = isGod; }

        public static void encode(GodStatePacket msg, FriendlyByteBuf buf) {
            buf.writeBoolean(msg.isGod);
        }

        public static GodStatePacket decode(FriendlyByteBuf buf) {
            return new GodStatePacket(buf.readBoolean());
        }

        public static void handle(GodStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            // Overwritten on each packet; false until the server first sends a state.
            context.enqueueWork(() -> clientIsGod = msg.isGod);
            context.setPacketHandled(true);
        }

        /** True while the local player is the permanent god. */
        public static volatile boolean clientIsGod = false;
    }

    /**
     * Shared wire format of both config packets: the entry count, then each key string followed by
     * its double.
     */
    private static void writeValues(FriendlyByteBuf buf, Map<String, Double> values) {
        buf.m_130130_(values.size());
        for (Map.Entry<String, Double> e : values.entrySet()) {
            buf.m_130070_(e.getKey());
            buf.writeDouble(e.getValue());
        }
    }

    /**
     * Mirror of writeValues; the result is a HashMap, so insertion order is not kept, and a
     * repeated key keeps its last value.
     */
    private static Map<String, Double> readValues(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        Map<String, Double> values = new HashMap<>();
        for (int i = 0; i < size; i++) {
            values.put(buf.m_130277_(), buf.readDouble());
        }
        return values;
    }

    /** Server -> client: the full set of live config values to mirror. */
    public static final class ConfigSyncPacket {
        private final Map<String, Double> values;

        public ConfigSyncPacket(Map<String, Double> values) { this.values = values; }

        public static void encode(ConfigSyncPacket msg, FriendlyByteBuf buf) {
            writeValues(buf, msg.values);
        }

        public static ConfigSyncPacket decode(FriendlyByteBuf buf) {
            return new ConfigSyncPacket(readValues(buf));
        }

        public static void handle(ConfigSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            // Applied only when getSender is null; a copy that arrives with a sender is not
            // applied but is still marked handled.
            if (context.getSender() == null) context.enqueueWork(() -> ModConfig.apply(msg.values));
            context.setPacketHandled(true);
        }
    }

    /** Permanent-god client -> server: an edited set of config values to apply. */
    public static final class ConfigUpdatePacket {
        private final Map<String, Double> values;

        public ConfigUpdatePacket(Map<String, Double> values) { this.values = values; }

        public static void encode(ConfigUpdatePacket msg, FriendlyByteBuf buf) {
            writeValues(buf, msg.values);
        }

        public static ConfigUpdatePacket decode(FriendlyByteBuf buf) {
            return new ConfigUpdatePacket(readValues(buf));
        }

        public static void handle(ConfigUpdatePacket msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                // A missing sender, or any sender for whom PermanentGod.isPermanentGod is false,
                // ends the task before anything changes.
                if (player == null || !PermanentGod.isPermanentGod(player)) return;
                ModConfig.apply(msg.values);
                // Saved after apply, so the values written out are the ones just applied.
                ModConfig.SPEC.save();
                // Broadcast the confirmed config to every player so all clients mirror it.
                Map<String, Double> snapshot = ModConfig.snapshot();
                // When the sender's f_8924_ is set, every player in the list it yields is synced;
                // otherwise only the editing player gets the snapshot.
                if (player.f_8924_ != null) {
                    for (ServerPlayer p : player.f_8924_.m_6846_().m_11314_()) {
                        sendConfigSync(p, snapshot);
                    }
                } else {
                    sendConfigSync(player, snapshot);
                }
            });
            context.setPacketHandled(true);
        }
    }

    /**
     * One player's snapshot of fourteen values, pushed server to client and copied into the static
     * client fields below.
     */
    public static final class LoveSyncPacket {
        private final int level;
        private final int exp;
        private final float stamina;
        private final float staminaMax;
        private final boolean eyeWorn;
        private final boolean inCombat;
        private final boolean maidMode;
        private final int levelCap;
        private final int commitment;
        private final boolean fishWorn;
        private final boolean heroActive;
        private final boolean friendEyeWorn;
        private final int friendship;
        private final boolean friendBerserk;

        public LoveSyncPacket(int level, int exp, float stamina, float staminaMax, boolean eyeWorn, boolean inCombat, boolean maidMode, int levelCap, int commitment, boolean fishWorn, boolean heroActive, boolean friendEyeWorn, int friendship, boolean friendBerserk) {
            this.level = level;
            this.exp = exp;
            this.stamina = stamina;
            this.staminaMax = staminaMax;
            this.eyeWorn = eyeWorn;
            this.inCombat = inCombat;
            this.maidMode = maidMode;
            this.levelCap = levelCap;
            this.commitment = commitment;
            this.fishWorn = fishWorn;
            this.heroActive = heroActive;
            this.friendEyeWorn = friendEyeWorn;
            this.friendship = friendship;
            this.friendBerserk = friendBerserk;
        }

        /**
         * The order of writes is a contract with decode: ints and floats and booleans must come
         * back in exactly this sequence, or every later field shifts.
         */
        public static void encode(LoveSyncPacket msg, FriendlyByteBuf buf) {
            buf.m_130130_(msg.level);
            buf.m_130130_(msg.exp);
            buf.writeFloat(msg.stamina);
            buf.writeFloat(msg.staminaMax);
            buf.writeBoolean(msg.eyeWorn);
            buf.writeBoolean(msg.inCombat);
            buf.writeBoolean(msg.maidMode);
            buf.m_130130_(msg.levelCap);
            buf.m_130130_(msg.commitment);
            buf.writeBoolean(msg.fishWorn);
            buf.writeBoolean(msg.heroActive);
            buf.writeBoolean(msg.friendEyeWorn);
            buf.m_130130_(msg.friendship);
            buf.writeBoolean(msg.friendBerserk);
        }

        public static LoveSyncPacket decode(FriendlyByteBuf buf) {
            // Java evaluates arguments left to right, so the reads happen in constructor-parameter
            // order, which matches the write order in encode.
            return new LoveSyncPacket(buf.m_130242_(), buf.m_130242_(), buf.readFloat(), buf.readFloat(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.m_130242_(), buf.m_130242_(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.m_130242_(), buf.readBoolean());
        }

        public static void handle(LoveSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> {
                // All fourteen fields are written in one queued task on the main thread, so code
                // on that thread sees them change together between ticks.
                clientLevel = msg.level;
                clientExp = msg.exp;
                clientStamina = msg.stamina;
                clientStaminaMax = msg.staminaMax;
                clientEyeWorn = msg.eyeWorn;
                clientInCombat = msg.inCombat;
                clientMaidMode = msg.maidMode;
                clientLevelCap = msg.levelCap;
                clientCommitment = msg.commitment;
                clientFishWorn = msg.fishWorn;
                clientHeroActive = msg.heroActive;
                // The packet's friendEyeWorn value is stored under the field name
                // clientFriendWorn.
                clientFriendWorn = msg.friendEyeWorn;
                clientFriendship = msg.friendship;
                clientFriendBerserk = msg.friendBerserk;
            });
            context.setPacketHandled(true);
        }

        /**
         * Defaults shown until the first packet arrives: level 1, stamina 0 of 100, and a level
         * cap of 20.
         */
        public static volatile int clientLevel = 1;
        public static volatile int clientExp = 0;
        public static volatile float clientStamina = 0f;
        public static volatile float clientStaminaMax = 100.0f;
        public static volatile boolean clientEyeWorn = false;
        public static volatile boolean clientInCombat = false;
        public static volatile boolean clientMaidMode = false;
        public static volatile int clientLevelCap = 20;
        public static volatile int clientCommitment = 0;
        public static volatile boolean clientFishWorn = false;
        public static volatile boolean clientHeroActive = false;
        public static volatile boolean clientFriendWorn = false;
        public static volatile int clientFriendship = 0;
        public static volatile boolean clientFriendBerserk = false;
    }
}
