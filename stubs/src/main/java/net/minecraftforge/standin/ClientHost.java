// The stand-in host's client part: fires the client loading events and runs a client joined to a server player.
package net.minecraftforge.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.library.load.registration.RecipeRegistration;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.protocol.game.ClientboundUpdateMobEffectPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The client's part of loading (the renderer, layer, key, overlay, colour, particle and reload-listener events, then
 * the resource reload) and a client in the same JVM as the server: its local player mirrors one server player the
 * way the game's sync packets would (position, rotation, age, sneaking, equipment, effects), its level shows that
 * player, the other players (as client copies) and the server level's other entities. Client actions: a HUD frame,
 * a key press, a client tick, a screen, a mouse scroll or click, drawing an entity, an item or a level stage.
 */
public final class ClientHost {
    private static final Minecraft MC = Minecraft.m_91087_();
    private static final ForgeGui GUI = new ForgeGui(MC);
    private static final List<Class<?>> JEI_PLUGINS = new ArrayList<>();
    private static final Map<ServerPlayer, AbstractClientPlayer> OTHERS = new LinkedHashMap<>();
    /** Blocks within which the server sends an entity to a player (the game's widest entity tracking range). */
    private static final double TRACKING_RANGE = 128;
    /** The entities the connected player's client has been sent (tracking started). */
    private static final Set<Entity> TRACKED = Collections.newSetFromMap(new WeakHashMap<>());

    private static RegisterGuiOverlaysEvent overlays = new RegisterGuiOverlaysEvent();
    private static List<KeyMapping> keyMappings = List.of();
    private static Map<Item, ItemColor> itemColors = Map.of();
    private static Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> particleRegistrations = Map.of();
    private static List<PreparableReloadListener> reloadListeners = List.of();
    private static final List<Particle> PARTICLES = new ArrayList<>();
    /** How many of the connected player's sent packets the client has read. */
    private static int packetsSeen;
    /** The newest server particle burst the client has seen. */
    @Nullable private static ServerLevel.SentParticles lastParticles;

    /** The server player this client plays, or null when not connected. */
    @Nullable private static ServerPlayer serverPlayer;
    /** The name of the player this client logs in as (set before the login so the login's packets arrive). */
    @Nullable private static String connecting;

    private ClientHost() {}

    /** A client copy of another player. */
    private static final class OtherPlayer extends AbstractClientPlayer {
        OtherPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }
    }

    /** The vanilla plain mobs' renderer: a humanoid model (it has a head part) over the type's texture. */
    private static final class PlainMobRenderer extends LivingEntityRenderer<Mob, HumanoidModel<Mob>> {
        PlainMobRenderer(EntityRendererProvider.Context context) {
            super(context, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), 0.5f);
        }

        @Override
        public ResourceLocation m_5478_(Mob mob) {
            ResourceLocation id = EntityType.m_20613_(mob.m_6095_());
            return new ResourceLocation(id.m_135827_(), "textures/entity/" + id.m_135815_() + ".png");
        }
    }

    // ---- loading ----

    /** Fires the client's mod-bus events in the game's order and keeps what they registered; then the reload. */
    static void load(List<Class<?>> modClasses) {
        for (Class<?> c : modClasses)
            if (c.isAnnotationPresent(JeiPlugin.class) && IModPlugin.class.isAssignableFrom(c)) JEI_PLUGINS.add(c);
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        EntityRenderDispatcher dispatcher = MC.m_91290_();
        modBus.post(new EntityRenderersEvent.RegisterRenderers(dispatcher));
        for (EntityType<Mob> type : EntityType.PLAIN_MOBS) dispatcher.register(type, PlainMobRenderer::new);
        dispatcher.registerSkin("default", new PlayerRenderer(dispatcher.context(), false));
        dispatcher.registerSkin("slim", new PlayerRenderer(dispatcher.context(), true));
        modBus.post(new EntityRenderersEvent.AddLayers(dispatcher.skins(), MC.m_167973_()));
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        modBus.post(keys);
        keyMappings = keys.getKeyMappings();
        overlays = new RegisterGuiOverlaysEvent();
        modBus.post(overlays);
        RegisterColorHandlersEvent.Item colors = new RegisterColorHandlersEvent.Item();
        modBus.post(colors);
        itemColors = colors.getColors();
        RegisterParticleProvidersEvent particles = new RegisterParticleProvidersEvent();
        modBus.post(particles);
        particleRegistrations = particles.getSpriteSets();
        RegisterClientReloadListenersEvent reload = new RegisterClientReloadListenersEvent();
        modBus.post(reload);
        reloadListeners = reload.getListeners();
        reloadResources();
    }

    /** A resource reload: every registered reload listener is told. */
    public static void reloadResources() {
        ResourceManager resources = new ResourceManager() {};
        for (PreparableReloadListener l : reloadListeners)
            if (l instanceof ResourceManagerReloadListener r) r.m_6213_(resources);
    }

    public static Minecraft minecraft() { return MC; }

    public static List<RegisterGuiOverlaysEvent.Entry> overlays() { return overlays.getOrder(); }

    public static List<KeyMapping> keyMappings() { return keyMappings; }

    public static Map<Item, ItemColor> itemColors() { return itemColors; }

    public static Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> particleRegistrations() {
        return particleRegistrations;
    }

    public static List<PreparableReloadListener> reloadListeners() { return reloadListeners; }

    /** JEI loads: each @JeiPlugin class of the mods is made and registers its recipes; what it added is returned. */
    public static RecipeRegistration loadJei() {
        RecipeRegistration registration = new RecipeRegistration();
        for (Class<?> c : JEI_PLUGINS) {
            try {
                ((IModPlugin) c.getConstructor().newInstance()).registerRecipes(registration);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make JEI plugin " + c, e);
            }
        }
        return registration;
    }

    // ---- connection ----

    /** The client logs in as a new player of that name: the server's login (with its packets to this client),
     *  then the local player and level. */
    public static ServerPlayer join(String name) {
        disconnect();
        connecting = name;
        SimpleChannel.setClientReceiver(p -> p.m_36316_().getName().equals(connecting));
        SimpleChannel.setServerSender(() -> serverPlayer);
        ServerPlayer player = Host.login(name);
        connect(player);
        return player;
    }

    /** The client plays the given server player from now on (server-bound packets come from it). */
    public static LocalPlayer connect(ServerPlayer player) {
        serverPlayer = player;
        connecting = player.m_36316_().getName();
        SimpleChannel.setClientReceiver(p -> p == serverPlayer);
        SimpleChannel.setServerSender(() -> serverPlayer);
        ClientLevel level = new ClientLevel(player.m_9236_().m_46472_());
        LocalPlayer local = new LocalPlayer(level, player.m_36316_());
        local.m_20084_(player.m_20148_());
        MC.f_91073_ = level;
        MC.f_91074_ = local;
        MC.f_91080_ = null;
        MC.f_91077_ = null;
        OTHERS.clear();
        TRACKED.clear();
        PARTICLES.clear();
        packetsSeen = player.f_8906_.sent.size();
        ServerLevel serverLevel = (ServerLevel) player.m_9236_();
        lastParticles = serverLevel.particles.isEmpty() ? null : serverLevel.particles.getLast();
        sync();
        return local;
    }

    /** Leaves the game: no local player, level or screen; every client-bound packet reaches the client again. */
    public static void disconnect() {
        serverPlayer = null;
        connecting = null;
        MC.f_91073_ = null;
        MC.f_91074_ = null;
        MC.f_91080_ = null;
        MC.f_91077_ = null;
        MC.f_91066_.f_92062_ = false;
        OTHERS.clear();
        KeyMapping.m_90847_();
        SimpleChannel.setClientReceiver(p -> true);
        SimpleChannel.setServerSender(() -> null);
    }

    @Nullable public static ServerPlayer serverPlayer() { return serverPlayer; }

    /** Brings the client's view up to date with the server, as the sync packets would. */
    public static void sync() {
        if (serverPlayer == null || MC.f_91074_ == null || MC.f_91073_ == null) return;
        mirror(serverPlayer, MC.f_91074_);
        List<Entity> shown = new ArrayList<>();
        shown.add(MC.f_91074_);
        for (Entity e : ((ServerLevel) serverPlayer.m_9236_()).m_8583_()) {
            if (e == serverPlayer || e.m_213877_()) continue;
            // The server starts sending an entity once it is within tracking range of this client's player: Forge's
            // StartTracking, again after it has been out of range.
            if (e.m_20280_(serverPlayer) > TRACKING_RANGE * TRACKING_RANGE) TRACKED.remove(e);
            else if (TRACKED.add(e)) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(serverPlayer, e));
            shown.add(e instanceof ServerPlayer other ? clientCopy(other) : e);
        }
        MC.f_91073_.setEntities(shown);
        receiveSentParticles((ServerLevel) serverPlayer.m_9236_());
        receiveEffectPackets((ServerLevel) serverPlayer.m_9236_());
    }

    /** Effect updates the server sent this client for other entities: the client has no copies of entities, so an
     *  effect the entity does not hold yet (a client-only marker) is put on the shared entity. */
    private static void receiveEffectPackets(ServerLevel level) {
        List<net.minecraft.network.protocol.Packet<?>> sent = serverPlayer.f_8906_.sent;
        for (; packetsSeen < sent.size(); packetsSeen++) {
            if (!(sent.get(packetsSeen) instanceof ClientboundUpdateMobEffectPacket u)) continue;
            if (level.m_6815_(u.entityId()) instanceof net.minecraft.world.entity.LivingEntity living && living != serverPlayer
                    && !living.m_21023_(u.effect().m_19544_()))
                living.m_147215_(u.effect(), null);
        }
    }

    /** The particle bursts the server sent since the last look, within the game's 32-block send range, reach the
     *  client and are made by their registered providers. */
    private static void receiveSentParticles(ServerLevel level) {
        List<ServerLevel.SentParticles> fresh = new ArrayList<>();
        for (java.util.Iterator<ServerLevel.SentParticles> it = level.particles.descendingIterator(); it.hasNext(); ) {
            ServerLevel.SentParticles s = it.next();
            if (s == lastParticles) break;
            fresh.add(0, s);
        }
        if (!level.particles.isEmpty()) lastParticles = level.particles.getLast();
        for (ServerLevel.SentParticles s : fresh)
            if (serverPlayer.m_20275_(s.x(), s.y(), s.z()) < 32 * 32)
                receiveParticles(s.particle(), s.x(), s.y(), s.z(), s.count(), 0, 0, 0);
    }

    /** The particles the client has made so far. */
    public static List<Particle> particles() { return Collections.unmodifiableList(PARTICLES); }

    /** The client's copy of a server player: the local player for the connected one, else a copy of the other. */
    public static AbstractClientPlayer clientCopy(ServerPlayer player) {
        if (player == serverPlayer && MC.f_91074_ != null) {
            mirror(player, MC.f_91074_);
            return MC.f_91074_;
        }
        AbstractClientPlayer copy = OTHERS.computeIfAbsent(player, p -> {
            ClientLevel level = MC.f_91073_ != null ? MC.f_91073_ : new ClientLevel(p.m_9236_().m_46472_());
            OtherPlayer o = new OtherPlayer(level, p.m_36316_());
            o.m_20084_(p.m_20148_());
            return o;
        });
        mirror(player, copy);
        return copy;
    }

    private static void mirror(ServerPlayer from, AbstractClientPlayer to) {
        to.m_7678_(from.m_20185_(), from.m_20186_(), from.m_20189_(), from.m_146908_(), from.m_146909_());
        to.f_19790_ = from.f_19790_;
        to.f_19791_ = from.f_19791_;
        to.f_19792_ = from.f_19792_;
        to.f_20883_ = from.f_20883_;
        to.f_20884_ = from.f_20884_;
        to.f_19797_ = from.f_19797_;
        to.m_20260_(from.m_6144_());
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack theirs = from.m_6844_(slot), mine = to.m_6844_(slot);
            if (!ItemStack.m_41728_(theirs, mine) || theirs.m_41613_() != mine.m_41613_()) to.m_8061_(slot, theirs.m_41777_());
        }
        for (MobEffectInstance e : from.m_21220_()) {
            MobEffectInstance mine = to.m_21124_(e.m_19544_());
            if (mine == null || mine.m_19564_() != e.m_19564_() || mine.m_19557_() != e.m_19557_())
                to.m_147215_(new MobEffectInstance(e.m_19544_(), e.m_19557_(), e.m_19564_()), null);
        }
        for (MobEffectInstance e : new ArrayList<>(to.m_21220_())) {
            MobEffect effect = e.m_19544_();
            if (!from.m_21023_(effect)) to.m_21195_(effect);
        }
        ICuriosItemHandler theirs = CuriosApi.getCuriosInventory(from).resolve().orElse(null);
        ICuriosItemHandler mine = CuriosApi.getCuriosInventory(to).resolve().orElse(null);
        if (theirs != null && mine != null) {
            for (ICurioStacksHandler h : mine.getCurios().values())
                for (int i = 0; i < h.getSlots(); i++) h.getStacks().setStackInSlot(i, ItemStack.f_41583_);
            for (Map.Entry<String, ICurioStacksHandler> e : theirs.getCurios().entrySet())
                for (int i = 0; i < e.getValue().getSlots(); i++)
                    mine.setEquippedCurio(e.getKey(), i, e.getValue().getStacks().getStackInSlot(i).m_41777_());
        }
    }

    // ---- client actions ----

    /** One HUD frame: the registered overlays drawn in order (each decides itself about the hidden GUI). */
    public static GuiGraphics frame() {
        sync();
        GuiGraphics g = new GuiGraphics();
        for (RegisterGuiOverlaysEvent.Entry e : overlays.getOrder())
            if (e.overlay() != null) e.overlay().render(GUI, g, 0f, MC.guiWidth, MC.guiHeight);
        return g;
    }

    /** One client tick: ClientTickEvent START, then END. */
    public static void tick() {
        sync();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    public static void tick(int n) { for (int i = 0; i < n; i++) tick(); }

    /** The player presses and lets go of a key; the game reads presses in its next client tick. */
    public static void press(KeyMapping key) {
        key.press();
        tick();
        key.release();
    }

    /** Opens a screen (null goes back to the game). */
    public static void openScreen(@Nullable Screen screen) { MC.m_91152_(screen); }

    /** The mouse wheel turns (delta > 0 is up): an open screen takes it, else InputEvent.MouseScrollingEvent; true
     *  when the screen or a handler consumed it. */
    public static boolean scroll(double delta) {
        sync();
        if (MC.f_91080_ != null) return MC.f_91080_.m_6050_(MC.guiWidth / 2.0, MC.guiHeight / 2.0, delta);
        return MinecraftForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(delta, MC.guiWidth / 2.0, MC.guiHeight / 2.0));
    }

    /** A mouse button is pressed (0 left, 1 right); true when a handler dropped it. */
    public static boolean click(int button) {
        sync();
        return MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, 1, 0));
    }

    /** The local player's first-person hand is about to be drawn; true when a handler hid it. */
    public static boolean renderHand() {
        sync();
        ItemStack held = MC.f_91074_ == null ? ItemStack.f_41583_ : MC.f_91074_.m_21205_();
        return MinecraftForge.EVENT_BUS.post(new RenderHandEvent(net.minecraft.world.InteractionHand.MAIN_HAND,
                new PoseStack(), new Buffers(), 0xF000F0, 0f, held));
    }

    /** Draws an entity through its registered renderer (a server player through its client copy) into fresh buffers. */
    public static Buffers render(Entity entity) {
        sync();
        Entity shown = entity instanceof ServerPlayer p ? clientCopy(p) : entity;
        Buffers buffers = new Buffers();
        EntityRenderer<? super Entity> renderer = MC.m_91290_().m_114382_(shown);
        if (renderer == null) throw new IllegalStateException("no renderer for " + shown.m_6095_());
        buffers.renderer = renderer;
        // The client draws its own copy of the entity, which lives in the client level: shown here by the shared
        // entity moved into the client level while it is drawn.
        net.minecraft.world.level.Level own = shown.m_9236_();
        if (MC.f_91073_ != null && !(shown instanceof AbstractClientPlayer)) shown.m_284535_(MC.f_91073_);
        try {
            renderer.m_7392_(shown, shown.m_146908_(), 0f, buffers.pose, buffers, 0xF000F0);
        } finally {
            shown.m_284535_(own);
        }
        return buffers;
    }

    /** The renderer registered for an entity type (made when the renderers were registered). */
    @Nullable
    public static EntityRenderer<?> rendererOf(EntityType<?> type) { return MC.m_91290_().rendererOf(type); }

    /** Draws an item stack: a custom item renderer if its item hands one out, else the item renderer. */
    public static Buffers renderItem(ItemStack stack, ItemDisplayContext context) {
        Buffers buffers = new Buffers();
        BlockEntityWithoutLevelRenderer[] custom = new BlockEntityWithoutLevelRenderer[1];
        stack.m_41720_().initializeClient(ext -> custom[0] = ext.getCustomRenderer());
        if (custom[0] != null) custom[0].m_108829_(stack, context, buffers.pose, buffers, 0xF000F0, OverlayTexture.f_118083_);
        else MC.m_91290_().context().m_174025_().m_269128_(stack, context, 0xF000F0, OverlayTexture.f_118083_,
                buffers.pose, buffers, MC.f_91073_, 0);
        return buffers;
    }

    /** An item's tint colour for a tint index, from its registered colour handler (-1 when none). */
    public static int itemColor(ItemStack stack, int tintIndex) {
        ItemColor c = itemColors.get(stack.m_41720_());
        return c == null ? -1 : c.m_92671_(stack, tintIndex);
    }

    /** Fires one level-drawing stage with the camera at the given position; the batches drawn into the game's
     *  buffers during it are returned. */
    public static List<MultiBufferSource.BufferSource.Batch> renderStage(RenderLevelStageEvent.Stage stage, Vec3 camera,
                                                                      float partialTick) {
        sync();
        MultiBufferSource.BufferSource source = MC.m_91269_().m_110104_();
        int before = source.drawn().size();
        Camera cam = new Camera();
        cam.setPosition(camera);
        PoseStack pose = new PoseStack();
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, partialTick, cam));
        return new ArrayList<>(source.drawn().subList(before, source.drawn().size()));
    }

    /** The client receives particles the server sent: each made by the provider registered for its type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<Particle> receiveParticles(ParticleOptions options, double x, double y, double z, int count,
                                                  double dx, double dy, double dz) {
        ParticleEngine.SpriteParticleRegistration reg = particleRegistrations.get(options.m_6012_());
        List<Particle> made = new ArrayList<>();
        if (reg == null || MC.f_91073_ == null) return made;
        ParticleProvider provider = reg.create(new SpriteSet() {});
        for (int i = 0; i < Math.max(1, count); i++) {
            Particle p = provider.m_6966_(options, MC.f_91073_, x, y, z, dx, dy, dz);
            if (p != null) made.add(p);
        }
        PARTICLES.addAll(made);
        return made;
    }

    /** What a renderer drew into: a buffer per render type, and the pose stack it was given. */
    public static final class Buffers implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();
        public final PoseStack pose = new PoseStack();
        @Nullable public EntityRenderer<?> renderer;

        @Override
        public VertexConsumer m_6299_(RenderType type) { return buffers.computeIfAbsent(type, t -> new BufferBuilder()); }

        /** The render types asked for, in order. */
        public List<RenderType> types() { return new ArrayList<>(buffers.keySet()); }

        /** The vertices drawn with a render type (empty when none). */
        public List<BufferBuilder.Vertex> vertices(RenderType type) {
            BufferBuilder b = buffers.get(type);
            return b == null ? Collections.emptyList() : b.vertices();
        }
    }
}
