/*
 * Keeps, for each player, a list of captured living entities saved as NBT, plus a selection index
 * into it, and turns released or linked mobs into followers. contain saves an owned target into a
 * compound tagged with its type id and appends it to the list that contained returns. scrollSelect
 * moves the stored index around the list, and releaseNext rebuilds the selected entry near the
 * player, marks it and injects follower goals. The list and the index both live in the compound
 * from SoulQualityManager.persisted, so every one of these methods shares that state. A follower's
 * persistent-data keys drive tickFollowerNameTag, which creates or refreshes a riding text
 * display, and removeFollowerNameTag deletes that display; contain calls it before discarding the
 * entity.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.util;

import cn.lanvovik.determination_extractor_mod_1789827457.entity.ai.DefendReviverGoal;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.ai.FollowReviverGoal;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;

import com.mojang.authlib.GameProfile;
import com.mojang.math.Transformation;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class SaveManager {

    /**
     * Key in the player's persisted compound that holds a list of compound tags, one saved entity
     * each.
     */
    public static final String CONTAINED_KEY = "dex_save_contained";
    /**
     * Integer selection index into the CONTAINED_KEY list; every reader resets an out-of-range
     * value to 0 before using it.
     */
    public static final String INDEX_KEY = "dex_save_index";
    /** 结界跟随者标记；tickFollowerNameTag 据此为生物渲染名牌。 */
    public static final String FOLLOWER_KEY  = "dex_save_follower";
    /** 跟随者头上的 TextDisplay 名牌实体 UUID */
    public static final String NAME_TAG_KEY = "dex_save_nametag";

    private SaveManager() {}

    /**
     * 判断实体是否持有结界圣书。
     *
     * <p>检索顺序：
     * <ol>
     *   <li>Curios 饰品栏</li>
     *   <li>主手槽位</li>
     *   <li>副手槽位</li>
     *   <li>玩家背包</li>
     * </ol>
     */
    public static boolean hasSave(LivingEntity player) {
        // The Curios check applies to any LivingEntity, but non-players return false right after
        // it, because only Player has hands and an inventory to search.
        if (CuriosCompat.isEquipped(player, ModItems.SAVE.get())) return true;
        if (!(player instanceof Player p)) return false;
        if (p.m_21205_().m_150930_(ModItems.SAVE.get()))  return true;
        if (p.m_21206_().m_150930_(ModItems.SAVE.get()))   return true;
        // Checks every stack in the inventory list, so a book anywhere in it counts.
        for (ItemStack st : p.m_150109_().f_35974_) {
            if (st.m_150930_(ModItems.SAVE.get())) return true;
        }
        return false;
    }

    /** 取（或新建）结界容器列表 NBT。 */
    private static ListTag contained(ServerPlayer p) {
        // Callers add to and remove from the returned list without storing it back, so it must be
        // the tag held inside the persisted compound.
        CompoundTag pd = SoulQualityManager.persisted(p);
        // 9 = 列表标签，10 = 复合标签
        if (pd.m_128425_(CONTAINED_KEY, 9)) {
            return pd.m_128437_(CONTAINED_KEY, 10);
        }
        // The new list is stored before it is returned, so changes the caller makes to it end up
        // in the persisted data.
        ListTag fresh = new ListTag();
        pd.m_128365_(CONTAINED_KEY, fresh);
        return fresh;
    }

    /** 每 3 tick 在持有者头顶吐出轮换灵魂色的粒子。 */
    public static void tick(ServerPlayer player) {
        if (!hasSave(player)) return;
        if (!(player.m_9236_() instanceof ServerLevel sl)) return;
        // Game time rather than a per-player counter, so all holders in a level show the same
        // colour on the same tick.
        long gt = sl.m_46467_();
        if (gt % 3 != 0) return;
        // 按 gt/3 走彩虹：每 3 tick 换一种颜色，循环全部 SoulQuality 色
        SoulQuality[] all = SoulQuality.values();
        // Example with five qualities: at gt = 30, (30/3) % 5 = 0 gives the first colour; at gt =
        // 33 it is 11 % 5 = 1, the second.
        int rgb = all[(int) ((gt / 3) % all.length)].color();
        // Unpacks 0xRRGGBB into floats from 0 to 1; 0xFF8000 gives r = 1.0, g = 128/255 ≈ 0.50, b
        // = 0.
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >> 8)  & 0xFF) / 255f;
        float b = ( rgb        & 0xFF) / 255f;
        // Five dust particles, spread 0.35 horizontally and 0.2 vertically, centred 0.3 above the
        // top of the player's height.
        sl.m_8767_(new DustParticleOptions(new Vector3f(r, g, b), 1.1f),
                player.m_20185_(), player.m_20186_() + player.m_20206_() + 0.3,
                player.m_20189_(), 5, 0.35, 0.2, 0.35, 0.0);
    }

    /**
     * 收容目标实体。仅允许归属于该玩家的目标进入。
     *
     * @return 是否成功收容
     */
    public static boolean contain(ServerPlayer player, LivingEntity target) {
        // Client-side levels never change the list; only the server writes to it.
        if (player.m_9236_().f_46443_) return false;
        if (!(player.m_9236_() instanceof ServerLevel sl)) return false;
        // Only targets that LendPowerManager reports as owned by this player can be captured.
        if (!LendPowerManager.isOwnedBy(player, target)) return false;

        // Without a registry id the saved data could not be turned back into an entity, so the
        // capture is refused.
        ResourceLocation typeId = EntityType.m_20613_(target.m_6095_());
        if (typeId == null) return false;

        CompoundTag core = new CompoundTag();
        target.m_20240_(core);
        // Written after the entity's own save so that this "id" is the one releaseNext's entity
        // loading reads to pick the type.
        core.m_128359_("id", typeId.toString());

        ListTag list = contained(player);
        // New entries go on the end, so the stored selection index keeps pointing at the same
        // entry.
        list.add(core);

        sl.m_8767_(ParticleTypes.f_123746_,
                target.m_20185_(),
                target.m_20186_() + target.m_20206_() * 0.5,
                target.m_20189_(),
                30, 0.4, 0.6, 0.4, 0.05);
        sl.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_11852_, SoundSource.PLAYERS, 0.8f, 1.4f);

        // 清除跟随者名牌（如有）后再移除实体
        removeFollowerNameTag(target);
        target.m_146870_();
        // The count in the message includes the entity just added.
        player.m_5661_(
                Component.m_237110_(
                        "message.determination_extractor_mod_1789827457.save_contained",
                        target.m_5446_(), list.size()),
                true);
        return true;
    }

    /**
     * 从结界容器中取出一缕魂体。
     *
     * @return 是否成功释放
     */
    public static boolean releaseNext(ServerPlayer player) {
        if (player.m_9236_().f_46443_) return false;
        if (!(player.m_9236_() instanceof ServerLevel sl)) return false;

        ListTag list = contained(player);
        if (list.isEmpty()) {
            player.m_5661_(
                    Component.m_237115_(
                            "message.determination_extractor_mod_1789827457.save_empty"), true);
            return false;
        }

        CompoundTag pd = SoulQualityManager.persisted(player);
        // A stale index, for example from a list that has since shrunk, falls back to the first
        // entry.
        int idx = pd.m_128451_(INDEX_KEY);
        if (idx < 0 || idx >= list.size()) idx = 0;

        CompoundTag core = list.m_128728_(idx);
        // If the saved data can't be rebuilt, the entry stays in the list and nothing else
        // changes.
        Optional<Entity> created = EntityType.m_20642_(core, sl);
        if (created.isEmpty()) return false;
        // Removed only after a successful rebuild. Example: size 3, idx 2 leaves size 2, so idx is
        // reset to 0; removing idx 0 keeps 0, which now points at the former second entry.
        list.remove(idx);
        // 维持 idx 合法：删除后若 idx 越界 → 归 0；清空 → idx=0
        if (list.isEmpty()) idx = 0;
        else if (idx >= list.size()) idx = 0;
        pd.m_128405_(INDEX_KEY, idx);

        created.ifPresent(ent -> {
            // Random angle on a circle of radius 1.5 around the player, at the player's height,
            // with a random yaw.
            double angle = sl.f_46441_.m_188500_() * Math.PI * 2;
            double dx = player.m_20185_() + Math.cos(angle) * 1.5;
            double dz = player.m_20189_() + Math.sin(angle) * 1.5;
            ent.m_7678_(dx, player.m_20186_(), dz, sl.f_46441_.m_188501_() * 360f, 0f);

            // 标记跟随者：写入 dex_owner、清除 dex_derived、设置跟随标记并回满血
            if (ent instanceof Mob mob) {
                // The same three tags that linkFollower and makeFollower write; dex_owner is the
                // string that tickFollowerNameTag later parses as a UUID.
                mob.getPersistentData().m_128359_("dex_owner", player.m_20149_());
                mob.getPersistentData().m_128473_("dex_derived");
                mob.getPersistentData().m_128379_(FOLLOWER_KEY, true);
                mob.m_21153_(mob.m_21233_());
            }

            // 先加入世界再注入 follower goal
            sl.m_7967_(ent);

            // Follower goals are added only for Mob instances; other released entities just spawn.
            if (ent instanceof Mob mob) ensureFollowerGoals(mob);

            sl.m_8767_(ParticleTypes.f_123745_,
                    dx, player.m_20186_() + 0.5, dz,
                    20, 0.3, 0.4, 0.3, 0.03);
            // The count shown is what remains in the list after the removal.
            player.m_5661_(
                    Component.m_237110_(
                            "message.determination_extractor_mod_1789827457.save_released",
                            ent.m_5446_(), list.size()),
                    true);
        });
        return true;
    }

    /**
     * 为生物写入 owner / 跟随者标记、清除目标并注入跟随 goal。
     */
    public static void linkFollower(ServerPlayer player, Mob mob) {
        // Same tags as makeFollower, but it leaves health, AI state and anger alone and gives no
        // particles or message.
        mob.getPersistentData().m_128359_("dex_owner", player.m_20149_());
        mob.getPersistentData().m_128473_("dex_derived");
        mob.getPersistentData().m_128379_(FOLLOWER_KEY, true);
        // Clears the current target so the mob doesn't keep fighting under its new owner.
        mob.m_6710_(null);
        ensureFollowerGoals(mob);
    }

    /**
     * 将生物转为结界跟随者：写入标记、恢复 AI、清除目标与仇恨、注入跟随 goal 并回满血。
     */
    public static void makeFollower(ServerPlayer player, Mob mob) {
        // 写入标记
        mob.getPersistentData().m_128359_("dex_owner", player.m_20149_());
        mob.getPersistentData().m_128473_("dex_derived");
        mob.getPersistentData().m_128379_(FOLLOWER_KEY, true);
        // Done before goals are injected, so the goals added below get to run.
        mob.m_21557_(false);

        // 清理原有目标与仇恨
        mob.m_6710_(null);
        // Neutral mobs also keep anger state apart from the target, so that is cleared too.
        if (mob instanceof NeutralMob neutral) {
            neutral.m_21662_();
        }

        // 注入 follow + defend goal（幂等）
        ensureFollowerGoals(mob);

        // 满血 + 视觉反馈
        mob.m_21153_(mob.m_21233_());
        if (mob.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123750_,
                    mob.m_20185_(), mob.m_20186_() + mob.m_20206_() * 0.6, mob.m_20189_(),
                    16, 0.4, 0.4, 0.4, 0.02);
        }
        player.m_5661_(
                Component.m_237110_(
                        "message.determination_extractor_mod_1789827457.save_follower",
                        mob.m_5446_()),
                true);
    }

    /** 确保生物拥有结界跟随者专属 goal（幂等）。 */
    public static void ensureFollowerGoals(Mob mob) {
        // Checks the wrapped goals already in the first selector, so repeated calls from
        // releaseNext, linkFollower and makeFollower never stack duplicate follow goals.
        boolean hasFollow = mob.f_21345_.m_148105_().stream()
                .anyMatch(wg -> wg.m_26015_() instanceof FollowReviverGoal);
        if (!hasFollow) {
            mob.f_21345_.m_25352_(1, new FollowReviverGoal(mob, 1.10));
        }
        // Same check on the second selector for the defend goal, also added at priority 1.
        boolean hasDefend = mob.f_21346_.m_148105_().stream()
                .anyMatch(wg -> wg.m_26015_() instanceof DefendReviverGoal);
        if (!hasDefend) {
            mob.f_21346_.m_25352_(1, new DefendReviverGoal(mob));
        }
    }

    /** 每 20 tick 维护一个 TextDisplay 名牌实体，骑乘在跟随者身上显示 owner 名称。 */
    public static void tickFollowerNameTag(LivingEntity entity) {
        if (entity.m_9236_().f_46443_) return;
        CompoundTag pd = entity.getPersistentData();
        if (!pd.m_128441_("dex_owner")) return;
        if (!pd.m_128471_(FOLLOWER_KEY)) return;
        if (!(entity.m_9236_() instanceof ServerLevel sl)) return;
        // Runs at most every 20 ticks of the entity's own tick count, and only for entities
        // carrying both follower tags.
        if (entity.f_19797_ % 20 != 0) return;

        String ownerName;
        String rawOwner = pd.m_128461_("dex_owner");
        if (rawOwner == null || rawOwner.isEmpty()) return;

        // 解析 ownerName：在线玩家取 GameProfile 名，离线玩家查服务器 profile 缓存；
        // UUID 无法解析时不显示
        String resolvedName = null;
        UUID parsedOwnerUuid = null;
        try { parsedOwnerUuid = UUID.fromString(rawOwner); }
        catch (IllegalArgumentException ignored) {}

        MinecraftServer srv = sl.m_7654_();
        if (srv != null && parsedOwnerUuid != null) {
            // An online player gives the live profile name; otherwise the server profile cache is
            // asked, which may have no entry.
            ServerPlayer online = srv.m_6846_().m_11259_(parsedOwnerUuid);
            if (online != null) {
                resolvedName = online.m_36316_().getName();
            } else {
                resolvedName = srv.m_129927_()
                        .m_11002_(parsedOwnerUuid)
                        .map(GameProfile::getName)
                        .orElse(null);
            }
        }

        // When no name resolves, an existing display is neither refreshed nor removed.
        if (resolvedName == null || resolvedName.isEmpty()) return;
        ownerName = resolvedName;

        // Owner 名牌：青色加粗
        Component namePayload = Component.m_237113_(ownerName)
                .m_130944_(new ChatFormatting[]{ChatFormatting.AQUA, ChatFormatting.BOLD});

        // 复用仍存在的名牌实体
        Display.TextDisplay tagEntity = null;
        if (pd.m_128441_(NAME_TAG_KEY)) {
            UUID existingUuid = pd.m_128342_(NAME_TAG_KEY);
            Entity existing = sl.m_8791_(existingUuid);
            if (existing instanceof Display.TextDisplay td && !td.m_213877_()) {
                tagEntity = td;
            }
        }

        // 名牌的 NBT 数据：文本、朝向、阴影、穿透显示等
        CompoundTag displayData = new CompoundTag();
        // The text is stored as serialized component JSON, the form the display's data loader
        // reads.
        displayData.m_128359_("text", Component.Serializer.m_130703_(namePayload));
        displayData.m_128359_("billboard", "center");
        displayData.m_128379_("shadow", true);
        displayData.m_128379_("see_through", true);
        displayData.m_128405_("interpolation_duration", 0);
        displayData.m_128379_("Glowing", true);
        displayData.m_128379_("NoGravity", true);
        displayData.m_128379_("Invulnerable", true);
        // Transformation 编码为 NBT 后写入
        Transformation trans = new Transformation(
                new Vector3f(0f, entity.m_20206_() + 0.6f, 0f),  // displacement: 头顶 0.6 格
                new Quaternionf(),  // leftRotation
                new Vector3f(1f, 1f, 1f),  // scale: 原始大小
                new Quaternionf()   // rightRotation
        );
        // If the codec gives no result, the "transformation" key is simply left out of the data.
        Transformation.f_268620_
                .encodeStart(NbtOps.f_128958_, trans)
                .result()
                .ifPresent(tag -> displayData.m_128365_("transformation", tag));

        if (tagEntity == null) {
            tagEntity = new Display.TextDisplay(EntityType.f_268607_, sl);
            tagEntity.m_20331_(true);
            tagEntity.m_20242_(true);
            tagEntity.m_146915_(true);
            tagEntity.m_20258_(displayData);
            tagEntity.m_6034_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());  // 载入数据后放位置
            sl.m_7967_(tagEntity);
            // 骑乘在跟随者身上，随其移动
            tagEntity.m_7998_(entity, true);
            // Stored so later calls find and reuse this display instead of spawning a new one.
            pd.m_128362_(NAME_TAG_KEY, tagEntity.m_20148_());
        } else {
            // 已存在：重新载入数据，脱离骑乘时重新骑上
            tagEntity.m_20258_(displayData);
            tagEntity.m_6034_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
            // Mounts again if the display has come off, for example after a dismount.
            if (!tagEntity.m_20159_()) {
                tagEntity.m_7998_(entity, true);
            }
        }
    }

    /** 删除结界跟随者的 nametag Display 实体，同时清除 tag，避免残留。 */
    public static void removeFollowerNameTag(LivingEntity entity) {
        if (entity.m_9236_().f_46443_) return;
        if (!(entity.m_9236_() instanceof ServerLevel sl)) return;
        CompoundTag pd = entity.getPersistentData();
        if (!pd.m_128441_(NAME_TAG_KEY)) return;
        UUID uuid = pd.m_128342_(NAME_TAG_KEY);
        // A display that can't be found in this level is skipped, but the key is still cleared
        // below.
        Entity tagEnt = sl.m_8791_(uuid);
        if (tagEnt != null) tagEnt.m_146870_();
        pd.m_128473_(NAME_TAG_KEY);
    }

    /**
     * 滚轮切换：方向 {@code up=true} → idx+1（循环）；{@code up=false} → idx-1（循环）。
     *
     * @return 是否有可选条目（容器非空）
     */
    public static boolean scrollSelect(ServerPlayer player, boolean up) {
        if (player.m_9236_().f_46443_) return false;
        ListTag list = contained(player);
        if (list.isEmpty()) {
            player.m_5661_(Component.m_237115_(
                    "message.determination_extractor_mod_1789827457.save_empty"), true);
            return false;
        }
        CompoundTag pd = SoulQualityManager.persisted(player);
        // Example with size 3: idx 2 going up gives (2 + 1) % 3 = 0; idx 0 going down gives (0 - 1
        // + 3) % 3 = 2.
        int idx = pd.m_128451_(INDEX_KEY);
        if (idx < 0 || idx >= list.size()) idx = 0;
        idx = up ? (idx + 1) % list.size()
                : (idx - 1 + list.size()) % list.size();
        pd.m_128405_(INDEX_KEY, idx);

        CompoundTag cur = list.m_128728_(idx);
        // CustomName is stored as component JSON; if parsing throws, the raw string is shown as it
        // is.
        String name = cur.m_128461_("CustomName");
        if (!name.isEmpty()) {
            try {
                Component parsed = Component.Serializer.m_130701_(name);
                name = parsed == null ? "" : parsed.getString();
            } catch (Exception ignored) {}
        }
        // With no custom name, the translated name of the entity type is shown, or "?" when the id
        // isn't registered.
        if (name.isEmpty() && player.m_9236_() instanceof ServerLevel) {
            // 回退：用 id 字段里的实体类型名
            String idStr = cur.m_128461_("id");
            ResourceLocation rl = ResourceLocation.m_135820_(idStr);
            EntityType<?> t = rl != null && ForgeRegistries.ENTITY_TYPES.containsKey(rl)
                    ? ForgeRegistries.ENTITY_TYPES.getValue(rl) : null;
            name = t == null ? "?" : Component.m_237115_(t.m_20675_()).getString();
        }
        // The position is shown 1-based, so idx 0 appears as "1 / size".
        player.m_5661_(Component.m_237110_(
                "message.determination_extractor_mod_1789827457.save_selected",
                name, idx + 1, list.size()), true);
        return true;
    }

    /** 将圣书交给玩家（背包满则掉落）并播放视觉反馈。 */
    public static void grant(ServerPlayer player, Vec3 pos) {
        ItemStack art = new ItemStack(ModItems.SAVE.get());
        // When adding to the inventory fails, the book is dropped at the player instead, so it is
        // never lost.
        if (!player.m_150109_().m_36054_(art)) {
            player.m_36176_(art, false);
        }
        if (player.m_9236_() instanceof ServerLevel sl) {
            // Particles appear at the given pos, which need not be the player's position.
            sl.m_8767_(ParticleTypes.f_123745_,
                    pos.f_82479_, pos.f_82480_ + 0.5, pos.f_82481_,
                    40, 0.4, 0.6, 0.4, 0.05);
            sl.m_8767_(ParticleTypes.f_123750_,
                    pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_,
                    12, 0.5, 0.5, 0.5, 0.02);
        }
        player.m_5661_(Component.m_237115_(
                "message.determination_extractor_mod_1789827457.save_obtained"), true);
    }
}
