/*
 * Builds a guide book item and hands it to each player at most once. create() makes a new stack,
 * writes a title, an author, a "resolved" flag and a "pages" list into its tag, and turns each
 * PAGES entry into one serialized text page in array order. grantIfAbsent() reads and sets a
 * boolean under GIVEN_KEY in the per-player tag returned by SoulQualityManager.persisted. It then
 * puts the book in the inventory, or drops it if it does not fit, and sends a translated message.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.util;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * 新玩家开局赠送的「榴莲的ut神 · 指南」成书 (written_book)。
 * 每名玩家仅赠送一次，通过持久化 NBT 标记记录。
 */
public final class GuideBook {

    /**
     * Public so other code can read or clear the grant flag; grantIfAbsent checks only this key,
     * so renaming it would make every player who already got a book get another one.
     */
    public static final String GIVEN_KEY = "dex_guide_book_given";
    /**
     * Written into the book tag under "title"; AUTHOR below goes under "author" the same way.
     */
    private static final String TITLE = "榴莲的ut神 · 指南";
    private static final String AUTHOR = "榴莲的ut神";

    /**
     * Private constructor; the class has only static members and is never instantiated.
     */
    private GuideBook() {}

    /** 生成一本指南手册；resolved=true 标记为已解析的成书。 */
    public static ItemStack create() {
        // A new stack is built on every call, so each grant gets its own tag and pages list, not a
        // shared one.
        ItemStack book = new ItemStack(Items.f_42615_);
        // The title, author, flag and pages below are all written into this one tag taken from the
        // stack.
        CompoundTag tag = book.m_41784_();
        tag.m_128359_("title", TITLE);
        tag.m_128359_("author", AUTHOR);
        // Stored as a boolean under "resolved"; grantIfAbsent uses a separate key for its own
        // once-only flag.
        tag.m_128379_("resolved", true);

        // Filled in the loop below and attached only after all pages are added.
        ListTag pages = new ListTag();
        // PAGES holds 22 strings, so the book has 22 pages, from the cover to the closing note, in
        // array order.
        for (String content : PAGES) {
            // Each string is wrapped in a Component and run through Component.Serializer, so the
            // stored page is the serialized component text, not the raw string. Newlines inside an
            // entry stay line breaks within the same page.
            pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237113_(content))));
        }
        tag.m_128365_("pages", pages);
        return book;
    }

    /** 给玩家发放（仅首次）。已赠送过则忽略。 */
    public static void grantIfAbsent(ServerPlayer player) {
        // The grant flag lives in the same per-player tag that SoulQualityManager hands out, next
        // to whatever else that manager stores there.
        CompoundTag persisted = SoulQualityManager.persisted(player);
        // Repeat calls return here once the flag reads true, so they neither build a book nor send
        // a message.
        if (persisted.m_128471_(GIVEN_KEY)) return;
        // The flag is set before the book is built or delivered. A later step that fails still
        // leaves the player marked, and a second call never hands out a duplicate.
        persisted.m_128379_(GIVEN_KEY, true); // 先标记为已赠送
        ItemStack book = create();
        // 背包放不下时掉落在玩家脚下
        if (!player.m_150109_().m_36054_(book)) {
            player.m_36176_(book, false);
        }
        // The message text comes from a translation key, so it is set in language files. It is
        // sent after either the inventory add or the drop.
        player.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457.guide_book_received"), false);
    }

    // ====================================================================
    // 指南内容 —— 每个元素为书中的一页。
    // ====================================================================

    private static final String[] PAGES = new String[] {
            // ===== 封面 =====
            "欢迎来到【榴莲的ut神】。\n\n这是一本开局赠予的指南，收录本模组全部物品的获取方式、作用与合成表，以及全部 BOSS 的召唤方式、数值、技能与掉落。\n\n翻开即读，随时查阅。\n\n—— 榴莲的ut神",

            // ===== 系统总览 =====
            "【核心 · LOVE（LV）】\n击杀生物获得与目标 LV 相关的经验，LV 越高越强（攻击力、生命随等级提升）。\nLV20 是关键节点：自动获得【真刀】与【心形挂坠】，红斩可直接斩杀低血量敌人，并获得【屠宰的意志】。\nLV 会被锁定道具固定，见后文。",

            // ===== 灵魂品质 =====
            "【灵魂品质】\n共七种：决心、勇气、正义、诚实、耐心、毅力、仁慈。\n每名玩家首次进入世界随机获得一种品质，并获得对应被动，品质随死亡与重生保留。\n获取途径：首次进入随机；击杀 chara 掉落 3 颗随机灵魂；击杀小福掉落决心之魂；玩家死亡掉落自己的灵魂。",

            // ===== 不知名平板 =====
            "【不知名平板】\n合成：金锭-红石块-金锭 / 红石块-钻石-红石块 / 金锭-红石块-金锭。\n左键：抽取生物的决心、削减其生命上限；被抽死的生物掉落【怪物灵魂】，对 BOSS 抽死可掉【因果报应】。\n右键：治疗自己或他人；对着灵魂/亡者右键可将其复活。\n潜行+右键：消耗决心随机凝结一颗灵魂。",

            // ===== 审判之眼 =====
            "【审判之眼】\n获取：把任意生物的生命上限削到 1（史莱姆/岩浆怪除外），再由玩家击杀掉落。\n作用：佩戴后看见生物 LV，攻击变为百分比伤害并附加「业(kr)」，显示体力条。\n限制：仅 LV1 玩家可保留（创造模式放宽到 LV10），超过即消失。\n佩戴时自动获得三件套：骨头、重力控制、GB炮，取下即消失。",

            // ===== 女仆特供审判眼、饰品栏 =====
            "【女仆特供审判眼】\n合成：1 个审判之眼围一圈羊毛（8 个任意颜色的羊毛）。\n作用：右键切换审判模式，佩戴者像 sans 一样使用骨头扇、GB炮与重力控制攻击，消耗 100 点体力，体力条显示在头顶。",

            "【榴莲的饰品栏】（Curios）\n本模组所有饰品都装备在这个专属栏位（默认 10 格）。\n· 氧气瓶批发商：8 玻璃围 1 骨头，装备后提供氧气与守备。\n· 不再懒惰：装备后体力上限 +100。\n· 心形挂坠：仅对玩家生效的免伤。\n· 审判之眼 / 女仆特供审判眼。\n· 神秘耐砍王：挡下 6 次致命伤。\n· 强大于你、悲剧重演了、肚子疼。",

            // ===== 击杀掉落道具 =====
            "【道具 · 击杀掉落类】\n· 硬石：把骷髅生命上限强化到 100 以上后由玩家击杀掉落。\n· 弹幕急急：把骷髅生命上限削到 10 以下后玩家击杀掉落。\n· 审判之时：用硬石处决一只监守者（Warden）掉落。\n· 因果报应：用平板抽取 BOSS 决心致死时掉落。\n· 强大于你：击杀 LOVE 大于 19 的生物或玩家获得。\n· 头对头：空手击杀凋灵获得。\n· 别把我看扁了！：击杀仍处于弹幕急急封锁状态的骷髅掉落。\n· 肚子疼：用硬石斩杀 LOVE 19 的骷髅掉落。\n· 霸王条款：用真刀击杀玩家后掉落。\n· 脚趾：LV1 且手持真刀击杀获得。",

            // ===== 达成/自动获得类 =====
            "【道具 · 达成/自动获得类】\n· 真刀、心形挂坠：LV 达到 20 自动获得。\n· 屠宰的意志：LV 达到 20 自动获得，右键锁定/解锁自己的 LV。\n· over：完成「结束了，再一次……」进度获得。\n· 我tm可是混沌生草之神！：完成「凋灵山庄」进度获得。\n· 双刃剑：「悲剧重演了」二阶过场结束时飞入手中。\n· 悲剧重演了：被同一个 BOSS 击杀 5 次获得。\n· 我们一起越鹿越帅哦~：杀死 3 只 BOSS 后获得，右键开启三审。\n· ujktt最有耐心之人：生命低于 50% 时击败 BOSS 获得。\n· It’s TV Time!：在暗世界中杀死 10 种不同的生物获得。\n· Lend me your power！：累计用不知名平板复活 20 只生物（包括玩家）获得。\n· 终幕：遗信：在虚空中死亡 10 次获得。\n· GG！fell：被生命值低于自身 10% 的生物杀死时获得。\n· 神秘耐砍王：抗住 6 下大于 20 点的伤害后获得。\n· 便携式存档点：击杀 chara 或小福有概率掉落。",

            // ===== 合成表一 =====
            "【合成表 · 一】\n· 不知名平板：金-红石块-金 / 红石块-钻石-红石块 / 金-红石块-金。\n· 神之心：七种灵魂品质无序合成。\n· 氧气瓶批发商：8 玻璃围 1 骨头。\n· 女仆特供审判眼：审判之眼围 8 羊毛。\n· 时间悖论：2 个审判之眼。\n· 超级虚：不知名平板 + 任意灵魂。\n· M87：1 末影珍珠 + 8 黑曜石。",

            // ===== 合成表二 =====
            "【合成表 · 二】\n· 需要帮助吗？：8 萤石粉 + 1 末地烛。\n· agem：8 烈焰粉 + 1 岩浆膏。\n· 贵州鱼王：需要帮助吗？ + agem。\n· 掏心窝子：1 把下界合金剑。\n· 克里尸的小刀：任意品质灵魂 + 铁剑。\n· 奶油糖肉桂派：可食用，回复大量饥饿与饱和度。\n其余神器无固定配方，需按上文途径获取。",

            // ===== 核心道具用法 =====
            "【核心道具用法】\n· 骨头（审判眼三件套）：右键消耗 1 体力发射骨头，单体 1 点伤害，吃攻击增益；潜行右键一次发 5 根。\n· 重力控制：右键生物消耗 10 体力将其甩飞。\n· GB炮：右键消耗 15 体力召唤骨龙头炮，持续 2 秒直线激光，每段 1 点伤害、无视无敌帧；潜行右键一次召唤 5 门。\n· 时间悖论：右键拉出完全同步你行动的同位体。",

            // ===== BOSS 召唤总览 =====
            "【BOSS 召唤总览】\n· sans：竖直叠放 2 个骨块，顶端放 1 个骷髅头。\n· chara：手持决心品质的灵魂，右键灵魂沙。\n· 小福：使用小福刷怪蛋，或世界中自然游荡。\n· pink：在樱花林（Cherry Grove）里驯服一只猫；或使用 pink 刷怪蛋。\n以上除小福外也可直接用对应刷怪蛋生成。",

            // ===== sans =====
            "【sans】\n召唤：骨块×2 竖叠 + 骷髅头。\n数值：生命恒为 1，但拥有 400 点体力条；体力未耗尽前锁 1 血不死。\n技能：50% 概率闪避并瞬移拉开距离；每 10 秒回 30 体力；每 50 秒爆发 10 门 GB炮；近身会翻骨、重力控制。\n掉落：击败后化为怪物灵魂，并将击杀者 LV 提升至 20。",

            // ===== chara =====
            "【chara】\n召唤：手持决心之魂右键灵魂沙。\n数值：生命 99，LV 锁定 20，单次最多受 10 点伤害，每次受击有 1 秒无敌帧，每秒回 10 血、每 15 秒大回 45 血。\n技能：每 5 秒挥出 2 道刀气（各 10 伤害）；每 10 秒瞬身冲刺（99 伤害）；会不定期书写存档点回复。\n掉落：随机 3 颗灵魂、有概率掉便携式存档点；死亡时会把附近玩家拖入葬礼（无视无敌的 1000% 生命上限伤害）。",

            // ===== 小福 =====
            "【小福（一只路过的小福）】\n召唤：小福刷怪蛋，或世界中自然生成（概率极低）。\n数值：生命 20，每秒回 1 血，单次最多受 2 点伤害，拥有 3 次保底复活、之后 80% 概率继续复活。\n行为：投掷派喂食、被仁慈攻击会累积仁慈值；它从不主动开战，也可被仁慈感化。\n掉落：真心死亡后掉决心之魂，有概率掉便携式存档点。",

            // ===== pink =====
            "【pink】\n召唤：在樱花林驯服猫（附近 64 格无 pink），或 pink 刷怪蛋。\n数值：生命 300；完全免疫近战与箭矢，必须用魔法、爆炸或真伤道具击杀。\n技能：每 1.5 秒丢小炸弹（落地十字爆炸 20 伤害）；累计 6 枚后改丢超大炸弹（落地 4 秒后 10×10×10 内 200 伤害）；每 45 秒唱歌 15 秒（无敌，生成追踪音符 5 魔法伤害）；每 20 秒召唤 10 秒灵魂协战（同样免疫物理）。\n掉落：被击杀或被仁慈后掉落【猫猫法杖】。",

            // ===== 暗世界与克里尸的小刀 =====
            "【暗世界 · 克里尸的小刀】\n合成：任意品质灵魂 + 铁剑。\n用法：右键地面，高高跃起把刀插进地面，在身前开启半径 40 格、持续 30 秒的纯黑球形领域。\n领域内敌方：获得多种负面效果、失去全部 LV 加成、失去 5 秒 AI（玩家失去行动能力）。\n领域内友方（开启者/创造/神/三审队友）：获得多种正面效果、LV 加成翻倍、LV1 拒绝死亡概率 +25%。",

            // ===== 拆拆臂、拆拆半 =====
            "【拆拆臂】\n获取：在暗世界内击杀任意 BOSS 掉落。\n作用：右键向前挥出白色刀光。命中类人生物砍掉一条手臂（隐藏手臂模型，手中物品掉落，近战攻击减半）；无手臂或双臂已被砍掉者直接受 20 点伤害。\n冷却 10 秒。",

            "【拆拆半】\n获取：在暗世界中手持拆拆臂击杀 BOSS。\n作用：右键斩出白色刀光，把命中的生物拦腰斩断：失去腿部模型、身躯砸到地面，并失去一半生命上限与全部行动、攻击能力。\n对无法被斩成两半的生物（如史莱姆、动物、蜘蛛）直接造成 99 点伤害。\n冷却 30 秒。",

            // ===== 其他特色道具 =====
            "【其他特色道具】\n· 点份麦当当吧：右键召唤麦当当，长按右键吃掉回满状态；若被他人吃掉/杀死，召唤者会愤怒。\n· 猫猫法杖：右键丢 pink 小炸弹，潜行右键丢超大炸弹。\n· 神器：开启「地狱碾碎」，支付生命上限换取毁灭性输出。\n· 悲剧重演了：被同一 BOSS 击杀 5 次获得，配合审判之眼可解锁自动格挡二阶。\n· 苹果树枝（树枝）：对生物使用可将其「仁慈」放过。",

            // ===== 结语 =====
            "祝你旅途愉快。\n\n愿你在决心与仁慈之间，做出自己的选择。\n\n—— 榴莲的ut神",
    };
}
