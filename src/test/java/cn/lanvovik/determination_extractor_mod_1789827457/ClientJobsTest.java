package cn.lanvovik.determination_extractor_mod_1789827457;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import cn.lanvovik.determination_extractor_mod_1789827457.client.*;
import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.ModEntities;
import cn.lanvovik.determination_extractor_mod_1789827457.item.HardstoneItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;
import cn.lanvovik.determination_extractor_mod_1789827457.network.ModNetwork;
import cn.lanvovik.determination_extractor_mod_1789827457.particle.ModParticles;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulQuality;

import mezz.jei.library.load.registration.RecipeRegistration;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.ItemEntityRenderer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraft.client.renderer.MultiBufferSource;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.*;
import cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.standin.ClientHost;
import net.minecraftforge.standin.Host;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The client jobs (S14-S19, U1-U32, X2) through the stand-in's client. Coordinates: x 9000..9999. */
class ClientJobsTest {
    private static final String NS = "determination_extractor_mod_1789827457";
    private static int players;

    /** A fresh player the client logs in as, at (x, 64, z). */
    private static ServerPlayer join(int x, int z) {
        Game.start();
        ServerPlayer p = ClientHost.join("Cl2_" + (++players));
        p.m_6021_(x + 0.5, 64, z + 0.5);
        return p;
    }

    private static final List<Entity> SPAWNED = new java.util.ArrayList<>();

    private static <T extends Entity> T spawn(EntityType<T> type, ServerPlayer near, double dx, double dz) {
        ServerLevel level = (ServerLevel) near.m_9236_();
        T e = type.m_20615_(level);
        e.m_6034_(near.m_20185_() + dx, near.m_20186_(), near.m_20189_() + dz);
        level.m_7967_(e);
        SPAWNED.add(e);
        return e;
    }

    /** The model a living entity's registered renderer draws with. */
    private static HumanoidModel<?> model(EntityType<?> type) {
        return (HumanoidModel<?>) ((LivingEntityRenderer<?, ?>) ClientHost.rendererOf(type)).m_7200_();
    }

    private static PlayerModel<?> playerModel(String skin) {
        return ((PlayerRenderer) ClientHost.minecraft().m_91290_().skins().get(skin)).m_7200_();
    }

    /** The x scale of the pose a model part was last drawn with. */
    private static float scaleOf(ModelPart part) { return part.lastPose.getScale(new Vector3f()).x; }

    private static void effect(net.minecraft.world.entity.LivingEntity e, MobEffect effect, int amplifier) {
        e.m_7292_(new MobEffectInstance(effect, 2000, amplifier));
    }

    private static ResourceLocation tex(String path) { return new ResourceLocation(NS, "textures/" + path + ".png"); }

    private static Set<ResourceLocation> textures(ClientHost.Buffers b) {
        return b.types().stream().map(RenderType::texture).collect(Collectors.toSet());
    }

    /** Client-bound packets of a type the channel has delivered to a player so far. */
    private static long delivered(ServerPlayer p, Class<?> type) {
        return ModNetwork.CHANNEL.getDeliveries().stream()
                .filter(d -> d.player() == p && type.isInstance(d.message())).count();
    }

    private static void clickWidget(net.minecraft.client.gui.screens.Screen screen, net.minecraft.client.gui.components.AbstractWidget w) {
        assertTrue(screen.mouseClicked(w.getX() + 1, w.getY() + 1, 0));
    }

    private static net.minecraft.client.gui.components.AbstractWidget widget(net.minecraft.client.gui.screens.Screen screen, String text) {
        return screen.widgets().stream().filter(w -> w.getMessage().getString().contains(text)).findFirst().orElseThrow();
    }

    private static boolean saidOnBar(Player p, String key) {
        return p.messages.stream().anyMatch(m -> m.overlay() && m.text().getString().equals("message." + NS + "." + key));
    }

    @AfterEach
    void leave() {
        ServerPlayer p = ClientHost.serverPlayer();
        ClientHost.disconnect();
        if (p != null && Host.server().m_6846_().m_11314_().contains(p)) Host.logout(p);
        SPAWNED.forEach(Entity::m_146870_);
        SPAWNED.clear();
    }

    // ---------------------------------------------------------------- S: client registration

    @Test // S14: every one of the 22 entity types gets its renderer
    void s14_entityRenderersBound() {
        Game.start();
        assertEquals(22, ModEntities.ENTITY_TYPES.getEntries().size());
        ModEntities.ENTITY_TYPES.getEntries().forEach(t -> assertNotNull(ClientHost.rendererOf(t.get()), t.getId().toString()));
        assertInstanceOf(ItemEntityRenderer.class, ClientHost.rendererOf(ModEntities.HUMAN_SOUL.get()));
        assertInstanceOf(ThrownItemRenderer.class, ClientHost.rendererOf(ModEntities.PINK_NOTE.get()));
        assertInstanceOf(SansBossRenderer.class, ClientHost.rendererOf(ModEntities.SANS.get()));
        assertInstanceOf(PapyrusBoneRenderer.class, ClientHost.rendererOf(ModEntities.PAPYRUS_BONE.get()));
    }

    @Test // S15: the OPEN_CONFIG key mapping is registered with the options
    void s15_configKeyRegistered() {
        Game.start();
        assertTrue(ClientHost.keyMappings().contains(ModConfigKeybinds.OPEN_CONFIG));
    }

    @Test // S16: LOVE/EXP HUD right above the health bar; flicker, rage edge, then the VHS ban screen on top
    void s16_hudOverlaysInOrder() {
        Game.start();
        List<String> ids = ClientHost.overlays().stream().map(e -> e.id().toString()).toList();
        int health = ids.indexOf("minecraft:player_health");
        assertEquals(NS + ":judgment_eye_hud", ids.get(health + 1));
        assertEquals(List.of(NS + ":status_flicker", NS + ":rage_edge", NS + ":vhs_ban"), ids.subList(ids.size() - 3, ids.size()));
        RegisterGuiOverlaysEvent.Entry top = ClientHost.overlays().get(ids.size() - 1);
        assertInstanceOf(VhsBanOverlay.class, top.overlay());
    }

    @Test // S17: tint handlers for GOD_HEART, SAVE and PAPYRUS_BLUE_BONE
    void s17_itemColourHandlers() {
        Game.start();
        assertEquals(Set.of(ModItems.GOD_HEART.get(), ModItems.SAVE.get(), ModItems.PAPYRUS_BLUE_BONE.get()),
                ClientHost.itemColors().keySet());
        assertEquals(ClientHost.itemColors().get(ModItems.GOD_HEART.get()), ClientHost.itemColors().get(ModItems.SAVE.get()));
    }

    @Test // S18: the gaster_blaster particle type gets its sprite-set provider
    void s18_particleProviderRegistered() {
        Game.start();
        assertTrue(ClientHost.particleRegistrations().containsKey(ModParticles.GASTER_BLASTER.get()));
    }

    @Test // S19: three effect layers on both skins; the Imperial Trident renderer listens to resource reloads
    void s19_playerLayersAndReloadListener() {
        ServerPlayer p = join(9000, 0);
        effect(p, ModEffects.HELL_CRUSH.get(), 0);
        effect(p, ModEffects.GG_FELL.get(), 0);
        effect(p, ModEffects.FENGYUN.get(), 0);
        p.f_19797_ = 0;
        for (String skin : List.of("default", "slim")) {
            ClientHost.minecraft().f_91074_.skinModel = skin;
            Set<String> kinds = ClientHost.render(p).types().stream().map(RenderType::name).collect(Collectors.toSet());
            assertEquals(Set.of("m_110458_", "m_110431_", "m_110488_"), kinds, skin);
        }
        assertEquals(List.of(ImperialTridentRenderer.get()), ClientHost.reloadListeners());
    }

    @Test // X2: JEI loads the plugin: an info page for 77 items + 7 souls
    void x2_jeiInfoPages() {
        Game.start();
        RecipeRegistration r = ClientHost.loadJei();
        assertEquals(84, r.getIngredientInfo().size());
        RecipeRegistration.IngredientInfo first = r.getIngredientInfo().get(0);
        assertEquals(ModItems.NEED_HELP.get(), ((ItemStack) first.ingredient()).m_41720_());
        assertEquals("jei." + NS + ".need_help", first.lines().get(0).getString());
        RecipeRegistration.IngredientInfo last = r.getIngredientInfo().get(83);
        assertEquals(SoulQuality.values()[6].getItem(), ((ItemStack) last.ingredient()).m_41720_());
    }

    // ---------------------------------------------------------------- U: HUD

    @Test // U1: "LV n EXP x/next" from the LoveSync data; nothing while the GUI is hidden
    void u1_loveHud() {
        ServerPlayer p = join(9020, 0);
        Host.command(Host.console(), "dexlevel set " + p.m_36316_().getName() + " 5");
        Host.tick(20);
        GuiGraphics g = ClientHost.frame();
        assertTrue(g.texts().stream().anyMatch(t -> t.text().startsWith("LV 5   EXP ")), g.texts().toString());
        ClientHost.minecraft().f_91066_.f_92062_ = true;
        assertTrue(ClientHost.frame().texts().stream().noneMatch(t -> t.text().startsWith("LV ")));
    }

    @Test // U2: OXY_LAST_STAND: the whole screen alternates translucent white/black every 4 t
    void u2_oxygenFlicker() {
        ServerPlayer p = join(9040, 0);
        Host.tick(20); // this player's HUD state reaches the client
        assertTrue(ClientHost.frame().rects().stream().noneMatch(r -> r.x2() == 427 && r.y2() == 240));
        effect(p, ModEffects.OXY_LAST_STAND.get(), 0);
        p.f_19797_ = 8;
        assertTrue(ClientHost.frame().rects().contains(new GuiGraphics.Rect(0, 0, 427, 240, 0x55FFFFFF)));
        p.f_19797_ = 12;
        assertTrue(ClientHost.frame().rects().contains(new GuiGraphics.Rect(0, 0, 427, 240, 0x55000000)));
    }

    @Test // U3: MCD_RAGE or GG_FELL: four 24-px red borders, alpha 65..173 (rage) or 38..102 (GG Fell)
    void u3_rageEdge() {
        ServerPlayer p = join(9060, 0);
        Host.tick(20); // this player's HUD state reaches the client
        effect(p, ModEffects.GG_FELL.get(), 0);
        List<GuiGraphics.Rect> rects = ClientHost.frame().rects();
        assertEquals(4, rects.size());
        assertEquals(new GuiGraphics.Rect(0, 0, 427, 24, rects.get(0).color()), rects.get(0));
        int a = rects.get(0).color() >>> 24;
        assertEquals(0xCC0000, rects.get(0).color() & 0xFFFFFF);
        assertTrue(a >= 38 && a <= 102, "alpha " + a);
        effect(p, ModEffects.MCD_RAGE.get(), 0);
        int rage = ClientHost.frame().rects().get(0).color() >>> 24;
        assertTrue(rage >= 65 && rage <= 173 && rage > a, "alpha " + rage);
    }

    @Test // U4: a ban shows the full-screen vhs_ban image with the flashing red line for 5 s
    void u4_vhsBanScreen() {
        ServerPlayer p = join(9080, 0);
        String name = p.m_36316_().getName();
        try {
            assertEquals(1, Host.command(Host.console(), "dexvhs ban " + name));
            GuiGraphics g = ClientHost.frame();
            assertTrue(g.drawn().contains(new GuiGraphics.Blit(tex("gui/vhs_ban"), 0, 0, 427, 240)));
            GuiGraphics.Text t = g.texts().get(g.texts().size() - 1);
            assertEquals("这都是你的错！", t.text());
            assertTrue(t.color() == 0xFFFF0000 || t.color() == 0xFF880000);
        } finally {
            Host.command(Host.console(), "dexvhs pardon " + name);
            ModNetwork.VhsBanScreenPacket.banScreenUntil = 0;
        }
    }

    // ---------------------------------------------------------------- U: input

    @Test // U6: the config key: non-god gets config_god_only on the action bar; the god gets the config screen
    void u6_configKey() {
        Game.restart();
        ServerPlayer p = join(9100, 0);
        ClientHost.press(ModConfigKeybinds.OPEN_CONFIG);
        assertTrue(saidOnBar(ClientHost.minecraft().f_91074_, "config_god_only"));
        assertNull(ClientHost.minecraft().f_91080_);
        Game.becomeGod(p);
        ClientHost.press(ModConfigKeybinds.OPEN_CONFIG);
        assertInstanceOf(ModConfigScreen.class, ClientHost.minecraft().f_91080_);
        Game.restart();
    }

    // ---------------------------------------------------------------- U: entities drawn

    @Test // U5: another player's name tag gets the red 100/100 bar with the Maid eye on the head; self only in maid mode
    void u5_maidStaminaNameTag() {
        ServerPlayer p = join(9120, 0);
        Host.tick(20); // this player's HUD state reaches the client
        ServerPlayer other = Game.join();
        other.m_6021_(9121, 64, 0);
        assertEquals(other.m_36316_().getName(), ClientHost.render(other).renderer.lastNameTag.getString());
        other.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.MAID_JUDGMENT_EYE.get()));
        assertEquals(other.m_36316_().getName() + " [||||||||||] 100/100", ClientHost.render(other).renderer.lastNameTag.getString());
        p.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.MAID_JUDGMENT_EYE.get()));
        assertEquals(p.m_36316_().getName(), ClientHost.render(p).renderer.lastNameTag.getString());
        Host.logout(other);
    }

    @Test // U13: boss and NPC renderers: own textures, wide/slim models, Toriel 1.25x, Asgore at the config scale
    void u13_bossRenderers() {
        ServerPlayer p = join(9140, 0);
        record Case(EntityType<?> type, String texture, String layer) {}
        for (Case c : List.of(new Case(ModEntities.SANS.get(), "sans", "wide"), new Case(ModEntities.FRISK.get(), "frisk", "wide"),
                new Case(ModEntities.CHARA.get(), "chara", "wide"), new Case(ModEntities.PINK.get(), "pink", null),
                new Case(ModEntities.TORIEL.get(), "toriel", "slim"), new Case(ModEntities.PAPYRUS.get(), "papyrus", "slim"))) {
            Entity e = spawn(c.type(), p, 2, 0);
            assertTrue(textures(ClientHost.render(e)).contains(tex("entity/" + c.texture())), c.texture());
        }
        ClientHost.Buffers soul = ClientHost.render(spawn(ModEntities.PINK_SOUL.get(), p, 2, 0));
        assertEquals(List.of(RenderType.m_110473_(tex("entity/pink_soul"))), soul.types());
        ClientHost.render(spawn(ModEntities.TORIEL.get(), p, 2, 0));
        assertEquals(1.25f, scaleOf(model(ModEntities.TORIEL.get()).f_102808_), 1e-4);
        ClientHost.render(spawn(ModEntities.ASGORE.get(), p, 2, 0));
        assertEquals((float) ModConfig.asgoreScale(), scaleOf(model(ModEntities.ASGORE.get()).f_102808_), 1e-4);
    }

    @Test // U14: clone and decoy use their owner's skin and arm model; the default skin when the owner is unknown
    void u14_ownerSkinnedClones() {
        ServerPlayer p = join(9160, 0);
        ResourceLocation skin = new ResourceLocation("test", "skins/owner.png");
        LocalPlayer local = ClientHost.minecraft().f_91074_;
        local.skin = skin;
        local.skinModel = "slim";
        TimeParadoxCloneEntity clone = spawn(ModEntities.TIME_PARADOX_CLONE.get(), p, 2, 0);
        assertEquals(Set.of(DefaultPlayerSkin.m_118626_()), textures(ClientHost.render(clone)));
        clone.bindTo(p, 1);
        ClientHost.Buffers b = ClientHost.render(clone);
        assertEquals(Set.of(skin), textures(b));
        assertTrue(((LivingEntityRenderer<?, ?>) b.renderer).m_7200_() != model(ModEntities.SANS.get()));
        SpUlbDecoyEntity decoy = spawn(ModEntities.SP_ULB_DECOY.get(), p, -2, 0);
        decoy.setOwner(p);
        assertEquals(Set.of(skin), textures(ClientHost.render(decoy)));
    }

    @Test // U15: Guardian Blaster 2.6-wide quad, orange or blue (variant 1); Toriel fireball 3.2 wide, giant 11
    void u15_billboardEntities() {
        ServerPlayer p = join(9180, 0);
        GuardianBlasterEntity blaster = spawn(ModEntities.GUARDIAN_BLASTER.get(), p, 3, 0);
        RenderType blasterType = RenderType.m_110473_(tex("particle/gaster_blaster"));
        List<com.mojang.blaze3d.vertex.BufferBuilder.Vertex> v = ClientHost.render(blaster).vertices(blasterType);
        assertEquals(4, v.size());
        assertEquals(2.6, width(v), 1e-4);
        assertEquals(0xFFFF8C33, v.get(0).color());
        blaster.setVariant(1);
        assertEquals(0xFF5599FF, ClientHost.render(blaster).vertices(blasterType).get(0).color());
        TorielFireballEntity ball = spawn(ModEntities.TORIEL_FIREBALL.get(), p, -3, 0);
        RenderType ballType = RenderType.m_110473_(tex("entity/firebullet"));
        assertEquals(3.2, width(ClientHost.render(ball).vertices(ballType)), 1e-4);
        ball.setGiant(true);
        assertEquals(11.0, width(ClientHost.render(ball).vertices(ballType)), 1e-4);
    }

    private static double width(List<com.mojang.blaze3d.vertex.BufferBuilder.Vertex> v) {
        return v.stream().mapToDouble(x -> x.x()).max().getAsDouble() - v.stream().mapToDouble(x -> x.x()).min().getAsDouble();
    }

    @Test // U16: Maibaodang as the maidangdang item, big Pink bomb as pink_bomb, Papyrus bone as a (blue) bone
    void u16_itemModelEntities() {
        ServerPlayer p = join(9200, 0);
        ItemRenderer items = ClientHost.minecraft().m_91290_().context().m_174025_();
        ClientHost.render(spawn(ModEntities.MAIBAODANG.get(), p, 2, 0));
        ItemRenderer.Drawn pet = items.drawn().get(items.drawn().size() - 1);
        assertEquals(ModItems.MAIDANGDANG.get(), pet.stack().m_41720_());
        assertEquals(ItemDisplayContext.GROUND, pet.context());
        ClientHost.render(spawn(ModEntities.PINK_BIG_BOMB.get(), p, 2, 0));
        assertEquals(ModItems.PINK_BOMB.get(), items.drawn().get(items.drawn().size() - 1).stack().m_41720_());
        ClientHost.render(spawn(ModEntities.PAPYRUS_BONE.get(), p, 2, 0));
        ItemRenderer.Drawn bone = items.drawn().get(items.drawn().size() - 1);
        assertEquals(Items.f_42500_, bone.stack().m_41720_());
        assertEquals(ItemDisplayContext.FIXED, bone.context());
    }

    @Test // U17: the Blue Pickup is drawn with the blue_pickup GeckoLib model; "drive" loops only while driven and moving
    void u17_bluePickupModel() {
        ServerPlayer p = join(9220, 0);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BLUE_PICKUP.get()));
        Host.use(p, InteractionHand.MAIN_HAND);
        BluePickupEntity pickup = (BluePickupEntity) p.m_20202_();
        SPAWNED.add(pickup);
        assertEquals(Set.of(tex("entity/blue_pickup")), textures(ClientHost.render(pickup)));
        var drive = pickup.getAnimatableInstanceCache().getManagerForId(pickup.m_19879_()).getAnimationControllers().get("drive");
        assertNull(drive.getCurrentRawAnimation());
        pickup.m_20256_(new Vec3(0.3, 0, 0));
        ClientHost.render(pickup);
        assertEquals("drive", drive.getCurrentRawAnimation().getAnimationStages().get(0).animationName());
        p.m_8127_();
    }

    @Test // U18: the Imperial Trident is drawn through its own renderer: trident model, 2x, imperial_trident texture
    void u18_imperialTridentItem() {
        Game.start();
        ClientHost.Buffers b = ClientHost.renderItem(new ItemStack(ModItems.IMPERIAL_TRIDENT.get()), ItemDisplayContext.FIXED);
        assertEquals(List.of(RenderType.m_110458_(tex("entity/imperial_trident"))), b.types());
    }

    @Test // U20: GOD_HEART and SAVE show the soul colour of the current 180 ms step; the blue bone's layer 0 is blue
    void u20_itemTints() {
        Game.start();
        long before = System.currentTimeMillis() / 180;
        int heart = ClientHost.itemColor(new ItemStack(ModItems.GOD_HEART.get()), 0);
        long after = System.currentTimeMillis() / 180;
        SoulQuality[] q = SoulQuality.values();
        assertTrue(heart == (0xFF000000 | q[(int) (before % 7)].color()) || heart == (0xFF000000 | q[(int) (after % 7)].color()));
        assertEquals(0xFFFFFFFF, ClientHost.itemColor(new ItemStack(ModItems.SAVE.get()), -1));
        assertEquals(0xFF3F7BFF, ClientHost.itemColor(new ItemStack(ModItems.PAPYRUS_BLUE_BONE.get()), 0));
        assertEquals(0xFFFFFFFF, ClientHost.itemColor(new ItemStack(ModItems.PAPYRUS_BLUE_BONE.get()), 1));
    }

    @Test // U21: HELL_CRUSH draws the netherite helmet on the head
    void u21_hellCrushHelmet() {
        ServerPlayer p = join(9240, 0);
        RenderType helmet = RenderType.m_110431_(new ResourceLocation("minecraft", "textures/models/armor/netherite_layer_1.png"));
        assertFalse(ClientHost.render(p).types().contains(helmet));
        effect(p, ModEffects.HELL_CRUSH.get(), 0);
        assertTrue(ClientHost.render(p).types().contains(helmet));
    }

    @Test // U22: GG_FELL or MCD_RAGE draws the player model a second time (the red copy)
    void u22_redTintLayer() {
        ServerPlayer p = join(9260, 0);
        ModelPart head = playerModel("default").f_102808_;
        int n = head.timesRendered;
        ClientHost.render(p);
        assertEquals(n + 1, head.timesRendered);
        effect(p, ModEffects.MCD_RAGE.get(), 0);
        ClientHost.render(p);
        assertEquals(n + 3, head.timesRendered);
        assertEquals(1.02f, scaleOf(head), 1e-4);
    }

    @Test // U23: FENGYUN: glowing fengyun_eyes on the head, 3 t on / 3 t off
    void u23_fengyunEyes() {
        ServerPlayer p = join(9280, 0);
        effect(p, ModEffects.FENGYUN.get(), 0);
        RenderType eyes = RenderType.m_110488_(tex("entity/fengyun_eyes"));
        p.f_19797_ = 6;
        assertTrue(ClientHost.render(p).types().contains(eyes));
        p.f_19797_ = 9;
        assertFalse(ClientHost.render(p).types().contains(eyes));
    }

    @Test // U24: a player holding the Determination Extractor gets the 8-block machine image 3 blocks behind
    void u24_extractorBillboard() {
        ServerPlayer p = join(9300, 0);
        Vec3 cam = new Vec3(9300.5, 65, 10);
        assertTrue(ClientHost.renderStage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, cam, 0f).isEmpty());
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DETERMINATION_EXTRACTOR.get()));
        List<MultiBufferSource.BufferSource.Batch> drawn = ClientHost.renderStage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, cam, 0f);
        assertEquals(1, drawn.size());
        assertEquals(RenderType.m_110458_(tex("entity/extractor_machine")), drawn.get(0).type());
        var v = drawn.get(0).vertices();
        assertEquals(8.0, v.stream().mapToDouble(x -> x.y()).max().getAsDouble() - v.stream().mapToDouble(x -> x.y()).min().getAsDouble(), 1e-4);
        assertEquals(64 - 65, v.stream().mapToDouble(x -> x.y()).min().getAsDouble(), 1e-4);
        assertEquals(-3 - 10 + 0.5, v.stream().mapToDouble(x -> x.z()).average().getAsDouble(), 1e-4);
    }

    @Test // U26: a mob under OXY_LAST_STAND gets the mysteryman figure behind it, lit 4 of every 10 t
    void u26_mysterymanBillboard() {
        ServerPlayer p = join(9320, 0);
        var zombie = spawn(EntityType.f_20501_, p, 4, 0);
        effect(zombie, ModEffects.OXY_LAST_STAND.get(), 0);
        RenderType type = RenderType.m_110473_(tex("entity/mysteryman"));
        int lit = 0;
        for (int t = 0; t < 10; t++) {
            zombie.f_19797_ = t;
            if (ClientHost.renderStage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, p.m_20182_(), 0f).stream()
                    .anyMatch(b -> b.type().equals(type))) lit++;
        }
        assertEquals(4, lit);
    }

    @Test // U27: a spared (owned) mob carries the client-only REVIVED_MARKER once the client tracks it: an animated face (skipped 1 tick in 7); plain mobs none
    void u27_revivedFace() {
        ServerPlayer p = join(9340, 0);
        TorielEntity toriel = spawn(ModEntities.TORIEL.get(), p, 3, 0);
        spawn(EntityType.f_20501_, p, -3, 0);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BRANCH.get()));
        for (int i = 0; i < 5; i++) Host.attack(p, toriel);
        assertTrue(toriel.isSpared());
        int drawn = 0;
        Set<ResourceLocation> frames = new java.util.HashSet<>();
        for (int t = 0; t < 14; t++) {
            toriel.f_19797_ = t;
            for (var b : ClientHost.renderStage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, p.m_20182_(), 0f)) {
                drawn++;
                frames.add(b.type().texture());
            }
        }
        assertEquals(12, drawn);
        assertEquals(3, frames.size());
    }

    @Test // U28: an EXEC_HEADLESS victim is drawn without its head; a Hardstone victim whose head is part of its
          // model has that head drawn flying from its eye to the executor's hand over 20 t
    void u28_executionHead() {
        ServerPlayer p = join(9360, 0);
        SansBossEntity sans = spawn(ModEntities.SANS.get(), p, 3, 0);
        ModelPart head = model(ModEntities.SANS.get()).f_102808_, body = model(ModEntities.SANS.get()).f_102811_;
        effect(sans, ModEffects.EXEC_HEADLESS.get(), 0);
        int h = head.timesRendered, b = body.timesRendered;
        ClientHost.render(sans);
        assertEquals(h, head.timesRendered);
        assertEquals(b + 1, body.timesRendered);
        assertTrue(head.f_104207_);
        sans.m_146870_();

        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HARDSTONE.get()));
        p.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.JUDGMENT_EYE.get()));
        Mob victim = spawn(EntityType.f_20492_, p, 0, 1);
        victim.m_21153_(10);
        Host.use(p, InteractionHand.MAIN_HAND);  // the dash runs into it: executed
        Host.tick();
        ModelPart flying = model(EntityType.f_20492_).f_102808_;
        int drawn = flying.timesRendered;
        Vec3 eye = victim.m_20299_(0f), hand = HardstoneItem.handPos(p, 0f);
        ClientHost.renderStage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, eye, 0f);
        assertEquals(drawn + 1, flying.timesRendered);
        assertTrue(flying.lastPose.getTranslation(new Vector3f()).lengthSquared() < hand.m_82557_(eye) / 4, "near the eye");
        p.m_20256_(Vec3.f_82478_);  // he stops (the stand-in has no ground friction), staying within 8 of the victim
        Host.tick(20);
        Vec3 cam = HardstoneItem.handPos(p, 0f);
        ClientHost.renderStage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, cam, 0f);
        assertEquals(drawn + 2, flying.timesRendered);
        assertEquals(0f, flying.lastPose.getTranslation(new Vector3f()).length(), 1e-3f);  // in the hand
    }

    @Test // U29: DISARMED amplifier 0 hides the right arm and sleeve, 1 hides both arms
    void u29_missingArms() {
        ServerPlayer p = join(9380, 0);
        PlayerModel<?> m = playerModel("default");
        effect(p, ModEffects.DISARMED.get(), 0);
        int r = m.f_102811_.timesRendered, rs = m.f_103375_.timesRendered, l = m.f_102812_.timesRendered;
        ClientHost.render(p);
        assertEquals(List.of(r, rs, l + 1), List.of(m.f_102811_.timesRendered, m.f_103375_.timesRendered, m.f_102812_.timesRendered));
        p.m_21195_(ModEffects.DISARMED.get());
        effect(p, ModEffects.DISARMED.get(), 1);
        ClientHost.render(p);
        assertEquals(l + 1, m.f_102812_.timesRendered);
        assertTrue(m.f_102811_.f_104207_ && m.f_102812_.f_104207_);
    }

    @Test // U30: HALVED hides the legs and their pants layer and draws the body 0.75 lower
    void u30_halvedBody() {
        ServerPlayer p = join(9400, 0);
        PlayerModel<?> m = playerModel("default");
        ClientHost.render(p);
        float y = m.f_102808_.lastPose.m31();
        effect(p, ModEffects.HALVED.get(), 0);
        int legs = m.f_102813_.timesRendered + m.f_102814_.timesRendered;
        int pants = m.f_103376_.timesRendered + m.f_103377_.timesRendered;
        ClientHost.Buffers b = ClientHost.render(p);
        assertEquals(legs, m.f_102813_.timesRendered + m.f_102814_.timesRendered);
        assertEquals(pants, m.f_103376_.timesRendered + m.f_103377_.timesRendered);
        assertEquals(y - 0.75f, m.f_102808_.lastPose.m31(), 1e-4);
        assertEquals(1, b.pose.depth());
        assertEquals(0f, b.pose.m_85850_().m_252922_().m31(), 1e-6);
    }

    @Test // U31: PERFECT_INVISIBLE: the player model and the own first-person hand are not drawn
    void u31_perfectInvisibility() {
        ServerPlayer p = join(9420, 0);
        assertFalse(ClientHost.render(p).types().isEmpty());
        assertFalse(ClientHost.renderHand());
        effect(p, ModEffects.PERFECT_INVISIBLE.get(), 0);
        assertTrue(ClientHost.render(p).types().isEmpty());
        assertTrue(ClientHost.renderHand());
    }

    // ---------------------------------------------------------------- U: config, input, sync

    @Test // U7: the god expands a category, types a value, Save -> the server applies it and broadcasts; Reset shows defaults; a non-god's edit is ignored
    void u7_configScreenSave() {
        Game.restart();
        ServerPlayer god = join(9440, 0);
        Game.becomeGod(god);
        String category = ModConfig.BY_CATEGORY.keySet().iterator().next();
        ModConfig.Entry entry = ModConfig.BY_CATEGORY.get(category).get(0);
        double old = entry.current();
        try {
            ClientHost.press(ModConfigKeybinds.OPEN_CONFIG);
            ModConfigScreen screen = (ModConfigScreen) ClientHost.minecraft().f_91080_;
            clickWidget(screen, screen.widgets().get(0));
            screen.m_88315_(new GuiGraphics(), 0, 0, 0f);
            net.minecraft.client.gui.components.EditBox box = screen.widgets().stream()
                    .filter(w -> w instanceof net.minecraft.client.gui.components.EditBox).map(w -> (net.minecraft.client.gui.components.EditBox) w)
                    .findFirst().orElseThrow();
            clickWidget(screen, box);
            while (!box.m_94155_().isEmpty()) box.erase();
            double value = entry.max;
            for (char c : String.valueOf((long) value).toCharArray()) screen.charTyped(c);
            long syncs = delivered(god, ModNetwork.ConfigSyncPacket.class);
            clickWidget(screen, widget(screen, "config." + NS + ".save"));
            assertEquals(value, entry.current(), 1e-9);
            assertEquals(syncs + 1, delivered(god, ModNetwork.ConfigSyncPacket.class));
            clickWidget(screen, widget(screen, "config." + NS + ".reset"));
            screen.m_88315_(new GuiGraphics(), 0, 0, 0f);
            assertEquals(entry.value.getDefault(), Double.parseDouble(box.m_94155_()), 1e-9);
            ServerPlayer other = ClientHost.join("Cl2_x" + (++players));
            ModNetwork.sendConfigUpdate(java.util.Map.of(entry.path, entry.min));
            assertEquals(value, entry.current(), 1e-9);
        } finally {
            ModConfig.apply(java.util.Map.of(entry.path, old));
            ModConfig.SPEC.save();
            Game.restart();
        }
    }

    @Test // U8: a god gets the config at login; a sync packet updates the client config, clamped; Asgore is drawn at the mirrored scale
    void u8_configMirror() {
        Game.restart();
        ServerPlayer god = join(9460, 0);
        Game.becomeGod(god);
        String name = god.m_36316_().getName();
        double old = ModConfig.asgoreScale();
        try {
            Host.logout(god);
            ServerPlayer back = ClientHost.join(name);
            assertEquals(1, delivered(back, ModNetwork.ConfigSyncPacket.class));
            ModNetwork.sendConfigSync(back, java.util.Map.of("asgore.scale", 999.0, "no.such", 1.0));
            assertEquals(20.0, ModConfig.asgoreScale(), 1e-6);
            ClientHost.render(spawn(ModEntities.ASGORE.get(), back, 3, 0));
            assertEquals(20f, scaleOf(model(ModEntities.ASGORE.get()).f_102808_), 1e-4);
        } finally {
            ModConfig.apply(java.util.Map.of("asgore.scale", old));
            Game.restart();
        }
    }

    @Test // U9: a flagged (VHS-locked) client: keys released each tick, mouse buttons and wheel dropped; pardon frees it
    void u9_inputLock() {
        ServerPlayer p = join(9480, 0);
        for (int i = 0; i < 5; i++) Host.attack(p, spawn(EntityType.f_20501_, p, 1, i - 2));
        try {
            assertTrue(ModNetwork.VhsLockPacket.clientLocked);
            ClientHost.press(ModConfigKeybinds.OPEN_CONFIG);
            assertFalse(saidOnBar(ClientHost.minecraft().f_91074_, "config_god_only"));
            assertTrue(ClientHost.click(0));
            assertTrue(ClientHost.scroll(1));
        } finally {
            Host.command(Host.console(), "dexvhs pardon " + p.m_36316_().getName());
        }
        assertFalse(ModNetwork.VhsLockPacket.clientLocked);
        assertFalse(ClientHost.click(0));
        ClientHost.press(ModConfigKeybinds.OPEN_CONFIG);
        assertTrue(saidOnBar(ClientHost.minecraft().f_91074_, "config_god_only"));
    }

    @Test // U10: sneaking with a Branch, the wheel is consumed and the server steps the SAVE selection; otherwise left alone
    void u10_saveWheelSelect() {
        ServerPlayer p = join(9500, 0);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BRANCH.get()));
        assertFalse(ClientHost.scroll(1));
        p.m_20260_(true);
        assertTrue(ClientHost.scroll(-1));
        assertTrue(saidOnBar(p, "save_empty"));
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        assertFalse(ClientHost.scroll(1));
    }

    @Test // U11: LoveSync every 20 t (eye worn shows on the client), PlayerLevels to eye wearers, GodState at login
    void u11_hudStateMirror() {
        ServerPlayer p = join(9520, 0);
        assertEquals(1, delivered(p, ModNetwork.GodStatePacket.class));
        assertFalse(ModNetwork.GodStatePacket.clientIsGod);
        Host.tick(20);
        assertFalse(ModNetwork.LoveSyncPacket.clientEyeWorn);
        long levels = delivered(p, ModNetwork.PlayerLevelsPacket.class);
        p.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.JUDGMENT_EYE.get()));
        Host.tick(20);
        assertTrue(ModNetwork.LoveSyncPacket.clientEyeWorn);
        assertEquals(levels + 1, delivered(p, ModNetwork.PlayerLevelsPacket.class));
        assertTrue(ModNetwork.PlayerLevelsPacket.clientLevels.containsKey(p.m_20148_()));
        assertTrue(ClientHost.frame().texts().stream().anyMatch(t -> t.text().startsWith("STAMINA ")));
    }

    @Test // U12: an arm cut sends the cut state to players within 64; a client that starts tracking later gets it again
    void u12_cutStateSync() {
        ServerPlayer p = join(9540, 0);
        p.m_7678_(9540.5, 64, 0.5, 0f, 0f);
        var zombie = spawn(EntityType.f_20501_, p, 0, 2);
        ServerPlayer far = Game.join();
        far.m_6021_(9540.5, 64, 200);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CHAI_CHAI_ARM.get()));
        Host.use(p, InteractionHand.MAIN_HAND);
        assertEquals(1, delivered(p, ModNetwork.CutStatePacket.class));
        assertEquals(0, delivered(far, ModNetwork.CutStatePacket.class));
        assertEquals(List.of(1, 0), java.util.Arrays.stream(ModNetwork.CutStatePacket.CLIENT_STATES.get(zombie.m_19879_())).boxed().toList());
        ModNetwork.CutStatePacket.CLIENT_STATES.remove(zombie.m_19879_());
        ClientHost.join("Cl2_t" + (++players)).m_6021_(9541, 64, 0);
        ClientHost.sync();
        assertNotNull(ModNetwork.CutStatePacket.CLIENT_STATES.get(zombie.m_19879_()));
        Host.logout(far);
    }

    @Test // U19: a fired Gaster Blaster's gaster_blaster particles reach the client as sprite particles of the registered provider
    void u19_gasterBlasterParticle() {
        ServerPlayer p = join(9560, 0);
        p.m_7678_(9560.5, 64, 0.5, 180f, 0f);
        p.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.JUDGMENT_EYE.get()));
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GASTER_BLASTER.get()));
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(ClientHost.particles().isEmpty());
        Host.tick(1);
        ClientHost.tick();
        List<net.minecraft.client.particle.Particle> made = ClientHost.particles();
        assertFalse(made.isEmpty(), p.messages.toString());
        assertTrue(made.stream().allMatch(x -> x instanceof GasterBlasterParticle));
        assertEquals(net.minecraft.client.particle.ParticleRenderType.f_107431_, made.get(0).m_7556_());
    }

    @Test // U25: a Friend-form Sans, or a player wearing Friend Inside, gets the dark friend figure behind
    void u25_friendShadow() {
        ServerPlayer p = join(9580, 0);
        RenderType friend = RenderType.m_110473_(tex("entity/friend"));
        SansBossEntity sans = spawn(ModEntities.SANS.get(), p, 4, 0);
        assertTrue(ClientHost.renderStage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, p.m_20182_(), 0f).stream().noneMatch(b -> b.type().equals(friend)));
        sans.setFriendForm(true);
        var drawn = ClientHost.renderStage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, p.m_20182_(), 0f);
        assertEquals(1, drawn.stream().filter(b -> b.type().equals(friend)).count());
        assertEquals(0xFF282828, drawn.get(0).vertices().get(0).color());
        sans.setFriendForm(false);
        top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(p).resolve().orElseThrow()
                .setEquippedCurio("charm", 0, new ItemStack(ModItems.FRIEND_INSIDE.get()));
        assertEquals(1, ClientHost.renderStage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, p.m_20182_(), 0f).stream().filter(b -> b.type().equals(friend)).count());
    }

    @Test // U32: a music loop goes only to its player as MUSIC, is replayed at the track length (despair: 1438 t), and stopping sends StopSound
    void u32_musicLoop() {
        ServerPlayer p = join(9600, 0);
        ServerPlayer other = Game.join();
        other.m_6021_(9601, 64, 0);
        double old = ModConfig.get(60, "syndrome.durationSeconds");
        ModConfig.apply(java.util.Map.of("syndrome.durationSeconds", 100.0));
        String play = "sound=SoundEvent[" + NS + ":despair, range=100000.0], source=MUSIC";
        java.util.function.ToLongFunction<ServerPlayer> plays = sp -> sp.f_8906_.sent.stream().filter(x -> x.toString().contains(play)).count();
        try {
            top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(p).resolve().orElseThrow()
                    .setEquippedCurio("charm", 0, new ItemStack(ModItems.DESPAIR_SYNDROME.get()));
            p.m_21153_(1f);
            Host.tick(1);
            assertEquals(1, plays.applyAsLong(p));
            Host.tick(1436);
            assertEquals(1, plays.applyAsLong(p));
            Host.tick(2);
            assertEquals(2, plays.applyAsLong(p));
            assertEquals(0, plays.applyAsLong(other));
            Host.tick(2000 - 1438);
            assertTrue(p.f_8906_.sent.stream().anyMatch(x -> x.toString().equals("StopSound{name=" + NS + ":despair, source=MUSIC}")));
        } finally {
            ModConfig.apply(java.util.Map.of("syndrome.durationSeconds", old));
            Host.logout(other);
        }
    }
}
