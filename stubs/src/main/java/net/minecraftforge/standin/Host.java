// The stand-in host's driver: loads the mod as Forge does and runs the game's part (server, players, commands).
package net.minecraftforge.standin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.advancements.Advancement;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.AnimalTameEvent;
import net.minecraftforge.event.entity.player.AdvancementEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.TagFiles;

public final class Host {
    private static final List<Object> MODS = new ArrayList<>();
    private static MinecraftServer server;
    /** Players holding an item in use (eating, drinking): the hand, the stack and the ticks left. */
    private static final Map<ServerPlayer, Using> USING = new LinkedHashMap<>();

    private static final class Using {
        final InteractionHand hand;
        final ItemStack stack;
        int left;

        Using(InteractionHand hand, ItemStack stack, int left) {
            this.hand = hand;
            this.stack = stack;
            this.left = left;
        }
    }

    private Host() {}

    /** Loads every mod on the classpath (the folders and jars holding a META-INF/mods.toml) for the given side. */
    public static void load(Dist dist, Path configDir) {
        if (!MODS.isEmpty()) return;
        List<Class<?>> classes = new ArrayList<>();
        try {
            Enumeration<URL> tomls = Host.class.getClassLoader().getResources("META-INF/mods.toml");
            while (tomls.hasMoreElements()) classes.addAll(scan(tomls.nextElement()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod == null) continue;
            ModList.get().addLoaded(mod.value());
            ModLoadingContext.get().setActive(mod.value(), configDir);
            try {
                MODS.add(c.getConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot construct " + c, e);
            }
        }
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub != null && List.of(sub.value()).contains(dist)) sub.bus().bus().get().register(c);
        }
        RegisterEvent.fireAll(modBus);
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new SpawnPlacementRegisterEvent(new HashMap<>()));
        modBus.post(new FMLCommonSetupEvent());
        if (dist == Dist.CLIENT) ClientHost.load(classes);
    }

    /** The classes below the root that holds the given mods.toml. */
    private static List<Class<?>> scan(URL toml) throws IOException {
        List<String> names = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class")).forEach(names::add);
            }
        } else {
            Path root;
            try {
                root = Path.of(toml.toURI()).getParent().getParent();
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(p -> p.toString().endsWith(".class"))
                        .forEach(p -> names.add(root.relativize(p).toString().replace(File.separatorChar, '/')));
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String n : names) {
            if (n.contains("-")) continue; // module-info, package-info
            try {
                classes.add(Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, Host.class.getClassLoader()));
            } catch (ClassNotFoundException | LinkageError e) {
                // a class of a side or library that is not here: Forge skips it too
            }
        }
        return classes;
    }

    /** Starts the server with the overworld, the nether and the end, and lets the mods register their commands. */
    public static MinecraftServer startServer(Path dataDir) {
        server = new MinecraftServer();
        for (ResourceKey<Level> key : List.of(Level.f_46428_, Level.f_46429_, Level.f_46430_)) {
            File folder = dataDir == null ? null : dataDir.resolve(key.m_135782_().m_135815_()).toFile();
            server.addLevel(key, new ServerLevel(server, key, folder));
        }
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        return server;
    }

    public static MinecraftServer server() { return server; }

    /** The server closes: ServerStoppingEvent, while its levels and players are still there. */
    public static void stopServer() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    /** A player joins with an offline-mode profile, at the overworld's spawn, or as he was saved when he last left. */
    public static ServerPlayer login(String name) {
        GameProfile profile = new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerLevel level = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, level, profile);
        player.m_6034_(0.5, 64, 0.5);
        server.m_6846_().loadSaved(player);
        server.m_129927_().m_10991_(profile);
        server.m_6846_().add(player);
        level.m_143334_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** The server console: permission level 4, no entity. */
    public static CommandSourceStack console() {
        return new CommandSourceStack(server, server.m_129783_(), Vec3.f_82478_, null, 4);
    }

    /** A player's own command source, at the player's permission level. */
    public static CommandSourceStack source(ServerPlayer player) {
        int level = 0;
        while (level < 4 && player.m_20310_(level + 1)) level++;
        return new CommandSourceStack(server, (ServerLevel) player.m_9236_(), player.m_20182_(), player, level);
    }

    /** Runs a command line as the game does: CommandEvent first (cancelled = 0), then the dispatcher. */
    public static int command(CommandSourceStack source, String line) {
        CommandDispatcher<CommandSourceStack> dispatcher = server.m_129892_().m_82094_();
        ParseResults<CommandSourceStack> parse = dispatcher.parse(line.startsWith("/") ? line.substring(1) : line, source);
        CommandEvent event = new CommandEvent(parse);
        if (MinecraftForge.EVENT_BUS.post(event)) return 0;
        try {
            return dispatcher.execute(event.getParseResults());
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
            return 0;
        }
    }

    // ---- ticks ----

    /** One server tick: ServerTickEvent START, each level (LevelTickEvent around its entities), items in use,
     *  ServerTickEvent END, the tick count, then the queued work. */
    public static void tick() {
        BooleanSupplier haveTime = () -> true;
        post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, haveTime, server));
        for (ServerLevel level : server.m_129785_()) {
            post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level, haveTime));
            level.m_8793_(haveTime);
            post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level, haveTime));
        }
        tickUsing();
        post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, haveTime, server));
        server.setTickCount(server.m_129921_() + 1);
        server.m_18699_();
    }

    public static void tick(int n) { for (int i = 0; i < n; i++) tick(); }

    /** Counts down the items in use; at 0 the item finishes (finishUsingItem) and its result goes into the hand. */
    private static void tickUsing() {
        for (Iterator<Map.Entry<ServerPlayer, Using>> it = USING.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<ServerPlayer, Using> e = it.next();
            ServerPlayer player = e.getKey();
            Using u = e.getValue();
            if (player.m_213877_() || !player.m_6084_() || player.m_21120_(u.hand) != u.stack) { it.remove(); continue; }
            if (--u.left > 0) continue;
            it.remove();
            ItemStack result = u.stack.m_41720_().m_5922_(u.stack, player.m_9236_(), player);
            if (result != u.stack) player.m_21008_(u.hand, result);
        }
    }

    // ---- player actions (each posts its Forge event first) ----

    /** Right-click with the item in a hand (ServerPlayerGameMode.useItem); an item with a use time is then in use
     *  and finishes after that many ticks. */
    public static InteractionResult use(ServerPlayer player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player.m_5833_() || player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        if (post(event)) return event.getCancellationResult();
        int count = stack.m_41613_();
        InteractionResultHolder<ItemStack> holder = stack.m_41720_().m_7203_(player.m_9236_(), player, hand);
        ItemStack result = holder.m_19095_();
        if (result != stack) player.m_21008_(hand, result);
        if (player.m_150110_().f_35937_ && !result.m_41619_()) result.m_41764_(count);
        if (result.m_41619_()) player.m_21008_(hand, ItemStack.f_41583_);
        ItemStack held = player.m_21120_(hand);
        if (player.m_6117_() && player.m_21211_() == held && held.m_41779_() > 0)
            USING.put(player, new Using(hand, held, held.m_41779_()));
        return holder.m_19089_();
    }

    /** Right-click on a block (ServerPlayerGameMode.useItemOn): the block's use unless sneaking with something in
     *  hand, then the item's useOn. */
    public static InteractionResult useOn(ServerPlayer player, InteractionHand hand, BlockPos pos, Direction face) {
        if (player.m_5833_()) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, face);
        if (post(event)) return event.getCancellationResult();
        Level level = player.m_9236_();
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5), face, pos, false);
        boolean skipBlock = player.m_36341_() && (!player.m_21205_().m_41619_() || !player.m_21206_().m_41619_());
        if (!skipBlock) {
            BlockState state = level.m_8055_(pos);
            InteractionResult r = state.m_60734_().m_6227_(state, level, pos, player, hand, hit);
            if (consumes(r)) return r;
        }
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41619_() || player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        int count = stack.m_41613_();
        InteractionResult r = stack.m_41720_().m_6225_(new UseOnContext(player, hand, hit));
        if (player.m_150110_().f_35937_) stack.m_41764_(count);
        return r;
    }

    /** Right-click on an entity (Player.interactOn): the entity's interact, then the item's interactLivingEntity. */
    public static InteractionResult interact(ServerPlayer player, InteractionHand hand, Entity target) {
        if (player.m_5833_()) return InteractionResult.PASS;
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(player, hand, target);
        if (post(event)) return event.getCancellationResult();
        ItemStack stack = player.m_21120_(hand);
        ItemStack copy = stack.m_41777_();
        InteractionResult r = target.m_6096_(player, hand);
        if (consumes(r)) return r;
        if (!stack.m_41619_() && target instanceof LivingEntity living) {
            boolean creative = player.m_150110_().f_35937_;
            if (creative) stack = copy;
            r = stack.m_41720_().m_6880_(stack, player, living, hand);
            if (consumes(r)) {
                if (stack.m_41619_() && !creative) player.m_21008_(hand, ItemStack.f_41583_);
                return r;
            }
        }
        return InteractionResult.PASS;
    }

    /** Left-click on an entity: the player's attack (which posts AttackEntityEvent). */
    public static void attack(ServerPlayer player, Entity target) {
        if (!player.m_5833_() && target != player) player.m_5706_(target);
    }

    /** The player touches an item entity: EntityItemPickupEvent (cancelled: left lying; ALLOW: taken as handled),
     *  then as much as fits goes into the inventory; an emptied item entity is removed. True when some was taken. */
    public static boolean pickUp(ServerPlayer player, ItemEntity item) {
        if (item.m_213877_()) return false;
        EntityItemPickupEvent event = new EntityItemPickupEvent(player, item);
        if (post(event)) return false;
        ItemStack stack = item.m_32055_();
        int count = stack.m_41613_();
        if (event.getResult() != Event.Result.ALLOW) player.m_36356_(stack);
        if (stack.m_41619_()) item.m_146870_();
        return stack.m_41613_() < count || event.getResult() == Event.Result.ALLOW;
    }

    /** The player breaks a block: BreakEvent (cancelled: the block stays), then the block is removed. */
    public static boolean breakBlock(ServerPlayer player, BlockPos pos) {
        Level level = player.m_9236_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) return false;
        if (post(new BlockEvent.BreakEvent(level, pos, state, player))) return false;
        return level.m_7471_(pos, false);
    }

    /** The player places a block (as a block item does): set, then EntityPlaceEvent (cancelled: the old block back). */
    public static boolean place(ServerPlayer player, BlockPos pos, BlockState state) {
        Level level = player.m_9236_();
        BlockState old = level.m_8055_(pos);
        level.m_46597_(pos, state);
        if (post(new BlockEvent.EntityPlaceEvent(level, pos, state, level.m_8055_(pos.m_7495_()), player))) {
            level.m_46597_(pos, old);
            return false;
        }
        return true;
    }

    /** The player completes an advancement: AdvancementEarnEvent. */
    public static void earn(ServerPlayer player, ResourceLocation advancement) {
        post(new AdvancementEvent.AdvancementEarnEvent(player, new Advancement(advancement)));
    }

    /** The player tames an animal: AnimalTameEvent (cancelled: it stays wild). True when tamed. */
    public static boolean tame(ServerPlayer player, TamableAnimal animal) {
        if (post(new AnimalTameEvent(animal, player))) return false;
        animal.m_21828_(player);
        return true;
    }

    /** The player logs out: PlayerLoggedOutEvent, then it is saved and leaves its level and the player list. */
    public static void logout(ServerPlayer player) {
        USING.remove(player);
        server.m_6846_().m_11286_(player);
    }

    /** The player respawns (after death): a fresh player takes its place; PlayerRespawnEvent. */
    public static ServerPlayer respawn(ServerPlayer player) {
        USING.remove(player);
        return server.m_6846_().m_11236_(player, false);
    }

    // ---- crafting ----

    /** The player crafts from a 3x3 grid (row by row, EMPTY for blanks): the first shaped or shapeless recipe of
     *  data/<ns>/recipes/*.json on the classpath (the format the recipe builders write) that matches; one of each
     *  used grid item is consumed and the result goes into the inventory (what doesn't fit is dropped). Returns a
     *  copy of the result, EMPTY when no recipe matches. (No ItemCraftedEvent: the mod doesn't listen to it.) */
    public static ItemStack craft(ServerPlayer player, ItemStack... grid) {
        if (grid.length != 9) throw new IllegalArgumentException("a 3x3 grid has 9 stacks");
        for (Map<?, ?> recipe : recipes()) {
            if (!(recipe.get("result") instanceof Map<?, ?> out) || item(out.get("item")) == null || !matches(recipe, grid)) continue;
            ItemStack result = new ItemStack(item(out.get("item")), out.get("count") instanceof Double n ? n.intValue() : 1);
            ItemStack crafted = result.m_41777_();
            for (ItemStack s : grid) if (!s.m_41619_()) s.m_41774_(1);
            player.m_36356_(result);
            if (!result.m_41619_()) player.m_36176_(result, false);
            return crafted;
        }
        return ItemStack.f_41583_;
    }

    private static boolean matches(Map<?, ?> recipe, ItemStack[] grid) {
        if ("minecraft:crafting_shapeless".equals(recipe.get("type"))) {
            List<ItemStack> items = new ArrayList<>();
            for (ItemStack s : grid) if (!s.m_41619_()) items.add(s);
            List<?> ingredients = (List<?>) recipe.get("ingredients");
            return ingredients.size() == items.size() && assign(ingredients, 0, items, new boolean[items.size()]);
        }
        if (!"minecraft:crafting_shaped".equals(recipe.get("type"))) return false;
        List<?> rows = (List<?>) recipe.get("pattern");
        int h = rows.size(), w = ((String) rows.get(0)).length();
        for (int dy = 0; dy + h <= 3; dy++)
            for (int dx = 0; dx + w <= 3; dx++)
                for (boolean mirror : new boolean[] {false, true}) {
                    boolean all = true;
                    for (int y = 0; y < 3 && all; y++)
                        for (int x = 0; x < 3 && all; x++) {
                            int px = x - dx, py = y - dy;
                            char c = px < 0 || px >= w || py < 0 || py >= h ? ' '
                                    : ((String) rows.get(py)).charAt(mirror ? w - 1 - px : px);
                            ItemStack s = grid[y * 3 + x];
                            all = c == ' ' ? s.m_41619_() : accepts(((Map<?, ?>) recipe.get("key")).get(String.valueOf(c)), s);
                        }
                    if (all) return true;
                }
        return false;
    }

    /** Shapeless: each ingredient takes a different grid item (tried in every order that can work). */
    private static boolean assign(List<?> ingredients, int i, List<ItemStack> items, boolean[] used) {
        if (i == ingredients.size()) return true;
        for (int j = 0; j < items.size(); j++)
            if (!used[j] && accepts(ingredients.get(i), items.get(j))) {
                used[j] = true;
                if (assign(ingredients, i + 1, items, used)) return true;
                used[j] = false;
            }
        return false;
    }

    /** An ingredient: {"item": id}, {"tag": id} (the item registry's tag) or a list of these. */
    private static boolean accepts(Object ingredient, ItemStack stack) {
        if (stack.m_41619_()) return false;
        if (ingredient instanceof List<?> any) return any.stream().anyMatch(o -> accepts(o, stack));
        if (!(ingredient instanceof Map<?, ?> m)) return false;
        if (m.get("tag") instanceof String tag) {
            ResourceLocation id = ResourceLocation.m_135820_(tag);
            return id != null && ForgeRegistries.ITEMS.tags().getTag(TagKey.m_203882_(ForgeRegistries.Keys.ITEMS, id)).contains(stack.m_41720_());
        }
        return stack.m_41720_() == item(m.get("item"));
    }

    private static Item item(Object id) {
        ResourceLocation key = id instanceof String s ? ResourceLocation.m_135820_(s) : null;
        return key == null ? null : ForgeRegistries.ITEMS.getValue(key);
    }

    /** Every data/<ns>/recipes/**.json on the classpath (folders and jars), parsed. */
    private static List<Map<?, ?>> recipes() {
        List<String> texts = new ArrayList<>();
        try {
            Enumeration<URL> roots = Host.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("jar")) {
                    try (JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile()) {
                        for (var e : java.util.Collections.list(jar.entries()))
                            if (e.getName().matches("data/[^/]+/recipes/.+\\.json"))
                                try (var in = jar.getInputStream(e)) { texts.add(new String(in.readAllBytes(), StandardCharsets.UTF_8)); }
                    }
                } else {
                    Path dir = Path.of(root.toURI());
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path p : (Iterable<Path>) files::iterator)
                            if (dir.relativize(p).toString().replace(File.separatorChar, '/').matches("[^/]+/recipes/.+\\.json"))
                                texts.add(Files.readString(p));
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("cannot read the recipe files", e);
        }
        List<Map<?, ?>> recipes = new ArrayList<>();
        for (String t : texts) if (new TagFiles.Json(t).value() instanceof Map<?, ?> m) recipes.add(m);
        return recipes;
    }

    private static boolean post(Event event) { return MinecraftForge.EVENT_BUS.post(event); }

    private static boolean consumes(InteractionResult r) {
        return r == InteractionResult.SUCCESS || r == InteractionResult.CONSUME || r == InteractionResult.CONSUME_PARTIAL;
    }
}
