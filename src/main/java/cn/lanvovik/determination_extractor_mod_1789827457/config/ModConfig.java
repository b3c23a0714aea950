/*
 * Declares every tunable balance number of the mod as a Forge double config value, grouped into
 * named sections, and exposes them through typed getters. The static initializer walks through
 * begin, add and end calls; each add defines a ranged value on the shared builder and records an
 * Entry in three indexes: the flat list, the per-category list and the path lookup map. Once every
 * section is closed, the builder is turned into SPEC. Getters read through get, which turns an
 * unknown path or a failing read into the caller's default, then convert percents to fractions and
 * seconds to ticks with lower floors. snapshot and apply copy values out and back by path.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.Mth;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Every balance number the mod uses, registered in one place. {@link #get} falls back to the
 * given default if the config has not finished loading yet.
 *
 * <p>Keys are {@code category.name}; translation keys are
 * {@code config.determination_extractor_mod_1789827457.<category>.<name>}.
 */
public final class ModConfig {

    /** One tunable number: its display range, language key, and backing forge config value. */
    public static final class Entry {
        public final String path;            // "sans.staminaMax"
        public final String translationKey;
        public final double min;
        public final double max;
        public final double step;
        public final int precision;
        /**
         * The flag itself converts nothing; the percent getters below divide by 100 on their own.
         */
        public final boolean percent;        // value is stored as 0..100 but used as 0..1
        public final ForgeConfigSpec.ConfigValue<Double> value;

        /**
         * Built only by add, which passes the bare name; the constructor adds the category prefix
         * itself.
         */
        Entry(String category, String path, double min, double max, double step,
              int precision, boolean percent, ForgeConfigSpec.ConfigValue<Double> value) {
            this.path = category + "." + path;
            // Follows the same pattern add passes to the builder's translation call, so the two
            // keys must stay in step if either format changes.
            this.translationKey = "config.determination_extractor_mod_1789827457." + this.path;
            this.min = min;
            this.max = max;
            this.step = step;
            this.precision = precision;
            this.percent = percent;
            this.value = value;
        }

        /**
         * A null read yields min rather than the declared default, as snapshot does; unlike get, a
         * read that throws is not caught.
         */
        public double current() {
            Double v = value.get();
            return v == null ? min : v;
        }
    }

    /**
     * Shared by every begin, add and end call in the static block; it is declared above that block
     * so it is initialized before the first call.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    /**
     * Holds every entry in declaration order across all sections; snapshot iterates it, so
     * snapshot keys come out section by section.
     */
    public static final List<Entry> ENTRIES = new ArrayList<>();
    /** category id -> entries, in declaration order. */
    public static final Map<String, List<Entry>> BY_CATEGORY = new LinkedHashMap<>();
    /**
     * Path-to-entry index behind get and set; a repeated path would overwrite the earlier entry
     * here while both stayed in ENTRIES.
     */
    private static final Map<String, Entry> BY_PATH = new LinkedHashMap<>();

    /**
     * Assigned once, at the end of the static block, after every value has been defined on the
     * builder.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Section id set by begin and cleared by end; add reads it, so every add must sit between a
     * begin and its end. Outside a section, BY_CATEGORY.get(null) returns null and the add fails
     * with a NullPointerException.
     */
    private static String category;

    static {
        // ---- Sans ----
        begin("sans", "sans boss values");
        // Arguments after the name are default, min, max, step, precision and percent; the default
        // 10 is read by sansFriendFormChance as 10 / 100.0 = 0.1.
        add("friendFormPercent", 10, 0, 100, 1, 0, true);
        add("staminaMax", 400, 1, 100000, 10, 0, false);
        add("dodgePercent", 50, 0, 100, 1, 0, true);
        add("regenAmount", 30, 0, 100000, 1, 0, false);
        add("regenIntervalTicks", 200, 1, 72000, 20, 0, false);
        add("gbBurstIntervalTicks", 1000, 1, 72000, 20, 0, false);
        add("gbBurstCount", 10, 0, 200, 1, 0, false);
        add("darknessRadius", 32, 1, 256, 1, 0, false);
        add("aggroRange", 32, 1, 256, 1, 0, false);
        add("arrogantLoopTicks", 3172, 20, 72000, 1, 0, false);
        add("friendLoopTicks", 2051, 20, 72000, 1, 0, false);
        end();

        // ---- Desperate run ----
        begin("desperate", "desperate run values");
        // desperate, syndrome and slaughter each declare durationSeconds; the category prefix
        // keeps their paths apart, as in desperate.durationSeconds and slaughter.durationSeconds.
        add("durationSeconds", 57, 1, 3600, 1, 0, false);
        add("weakSeconds", 30, 0, 3600, 1, 0, false);
        // Half steps with one decimal of precision; its getter returns the value as a float
        // multiplier, not truncated to an int.
        add("damageMultiplier", 5, 0, 1000, 0.5, 1, false);
        add("undeadMultiplier", 10, 0, 1000, 0.5, 1, false);
        end();

        // ---- Z!ain ----
        begin("zain", "Z!ain virus values");
        // Percent values may be fractional: a default of 1.0 becomes a 0.01 chance in
        // zainInfectChance.
        add("infectPercent", 1.0, 0, 100, 0.1, 2, true);
        add("spreadPercent", 20.0, 0, 100, 0.1, 1, true);
        add("purifiedSeconds", 5, 0, 600, 1, 0, false);
        end();

        // ---- Dirty blood ----
        begin("dirtyblood", "dirty blood values");
        add("punchDamage", 50, 0, 100000, 1, 0, false);
        add("totalPunches", 10, 1, 200, 1, 0, false);
        end();

        // ---- Friend charm ----
        begin("friend", "friend inside charm values");
        add("maxFriendship", 100, 1, 100000, 1, 0, false);
        add("hitCost", 5, 0, 100000, 1, 0, false);
        add("counterMin", 1, 0, 100000000, 1, 0, false);
        add("counterMax", 10000, 0, 100000000, 1, 0, false);
        add("regrowPerSecond", 1, 0, 1000, 1, 0, false);
        end();

        // ---- Shared status effects ----
        begin("effects", "effect values");
        add("fengyunTicks", 4528, 20, 72000, 1, 0, false);
        add("fengyunDamageMultiplier", 100, 0, 10000, 1, 0, false);
        add("undyingHeroBarMax", 200, 1, 100000, 1, 0, false);
        add("undyingHeroThreshold", 80, 0, 100000, 1, 0, false);
        add("undyingHeroMeltTicks", 100, 1, 72000, 1, 0, false);
        end();

        // ---- Item parameters ----
        begin("items", "item values");
        add("gasterBlasterStaminaCost", 15.0, 0, 1000, 0.5, 1, false);
        add("m87CooldownTicks", 100, 0, 72000, 1, 0, false);
        add("agemFireDamage", 8.0, 0, 10000, 0.5, 1, false);
        add("agemRadius", 8.0, 0, 256, 0.5, 1, false);
        add("dirtyBloodCooldownTicks", 400, 0, 72000, 1, 0, false);
        end();

        // ---- "I have despair syndrome" curio ----
        begin("syndrome", "I have despair syndrome curio values");
        add("triggerPercent", 10, 0, 100, 1, 0, true);
        add("durationSeconds", 60, 1, 600, 1, 0, false);
        add("deathCost", 100, 1, 100000, 1, 0, false);
        end();

        // ---- SP!ULB ----
        begin("spulb", "SP!ULB perfect invisibility values");
        add("invisibleSeconds", 30, 1, 600, 1, 0, false);
        add("decoyLingerSeconds", 30, 1, 600, 1, 0, false);
        add("cooldownSeconds", 90, 1, 3600, 1, 0, false);
        end();

        // ---- Murderous wave ----
        begin("slaughter", "murderous wave (hidden) values");
        add("durationSeconds", 25, 1, 600, 1, 0, false);
        add("weakSeconds", 10, 0, 600, 1, 0, false);
        add("damageMultiplier", 99, 0, 10000, 1, 0, false);
        add("defenceMultiplier", 10, 0, 10000, 1, 0, false);
        add("enemyCount", 3, 1, 100, 1, 0, false);
        add("enemyRange", 16, 1, 256, 1, 0, false);
        end();

        // ---- Lovania ----
        begin("lovania", "Lovania charm values");
        add("unarmedBonus", 100, 0, 100000, 1, 0, false);
        add("punches", 3, 0, 100, 1, 0, false);
        add("runSeconds", 30, 1, 600, 1, 0, false);
        add("cooldownSeconds", 60, 1, 3600, 1, 0, false);
        end();

        // ---- Boss base attributes ----
        begin("bosses", "boss attribute values");
        add("torielHealth", 20000, 1, 100000000, 100, 0, false);
        add("torielArmor", 80, 0, 10000, 1, 0, false);
        add("torielAttack", 80, 0, 100000, 1, 0, false);
        add("charaHealth", 99, 1, 100000000, 1, 0, false);
        add("pinkHealth", 300, 1, 100000000, 1, 0, false);
        add("friskHealth", 20, 1, 100000000, 1, 0, false);
        end();

        // ---- Judgment items ----
        begin("judgement", "judgment eye / hammer / time paradox values");
        // Not flagged as percent, and its getter returns it without dividing by 100.
        add("eyePercentMultiplier", 1.0, 0, 100, 0.1, 2, false);
        add("eyeKrSecondsPerLevel", 1.0, 0, 600, 1, 0, false);
        add("hallSessionSeconds", 300, 10, 7200, 10, 0, false);
        // A default of 0 seconds gives 0 ticks; paradoxCloneTicks floors at 0, so that value
        // passes through unchanged.
        add("paradoxCloneSeconds", 0, 0, 7200, 1, 0, false);
        end();

        // ---- Hardstone dash ----
        begin("hardstone", "hardstone dash values");
        add("dashDamage", 20, 0, 100000, 1, 0, false);
        add("dashCooldownSeconds", 3.0, 0, 600, 0.5, 1, false);
        add("dashSpeed", 1.35, 0, 20, 0.05, 2, false);
        end();

        // ---- Asgore ----
        begin("asgore", "Asgore boss values");
        add("health", 88000, 1, 1000000000, 1000, 0, false);
        add("armor", 80, 0, 10000, 1, 0, false);
        add("attack", 80, 0, 100000, 1, 0, false);
        // The range starts at 1, so a configured scale stays at 1 or above.
        add("scale", 1.4, 1, 20, 0.1, 1, false);
        add("dayunChancePercent", 10, 0, 100, 1, 0, true);
        add("brokenSeconds", 60, 1, 3600, 1, 0, false);
        add("mercyThreshold", 100, 1, 100000, 1, 0, false);
        // levelMin and levelMax are each floored at 1 by their own getters; no relation between
        // the two is kept here.
        add("levelMin", 10, 1, 20, 1, 0, false);
        add("levelMax", 19, 1, 20, 1, 0, false);
        add("killLvBonus", 8, 0, 100, 1, 0, false);
        add("eyeFlashMin", 4, 1, 20, 1, 0, false);
        add("eyeFlashMax", 8, 1, 20, 1, 0, false);
        end();

        // ---- Papyrus ----
        begin("papyrus", "Papyrus boss values");
        add("health", 5000, 1, 100000000, 100, 0, false);
        add("armor", 20, 0, 10000, 1, 0, false);
        add("attack", 20, 0, 100000, 1, 0, false);
        add("themeLoopTicks", 2900, 20, 72000, 1, 0, false);
        end();

        // Built last so that it contains every section pushed and popped above.
        SPEC = BUILDER.build();
    }

    private ModConfig() {}

    /**
     * The comment is given before push so the builder attaches it to the section. The fresh list
     * replaces any earlier list for the same id, so reopening an id would drop its earlier entries
     * from BY_CATEGORY.
     */
    private static void begin(String id, String comment) {
        category = id;
        BUILDER.comment(comment);
        BUILDER.push(id);
        BY_CATEGORY.put(id, new ArrayList<>());
    }

    /**
     * The pop matches the push in begin; without it, later sections would nest inside this one.
     * Clearing category makes a stray add fail at once.
     */
    private static void end() {
        BUILDER.pop();
        category = null;
    }

    private static void add(String name, double def, double min, double max,
                            double step, int precision, boolean percent) {
        // The comment and translation key apply to the next definition, so they must come before
        // defineInRange.
        BUILDER.comment("Configuration value.").translation(
                "config.determination_extractor_mod_1789827457." + category + "." + name);
        // The builder receives this entry's min and max as the allowed range for the stored value.
        ForgeConfigSpec.ConfigValue<Double> value = BUILDER.defineInRange(name, def, min, max);
        Entry entry = new Entry(category, name, min, max, step, precision, percent, value);
        ENTRIES.add(entry);
        // Relies on begin having created this category's list.
        BY_CATEGORY.get(category).add(entry);
        BY_PATH.put(entry.path, entry);
    }

    // ------------------------------------------------------------------
    // Lookup
    // ------------------------------------------------------------------

    /** Read a config value by "category.name", with a fallback used before the config loads. */
    public static double get(double fallback, String path) {
        // The fallback comes first in the signature; a path missing from BY_PATH, such as a
        // mistyped one, silently returns it instead of failing.
        Entry entry = BY_PATH.get(path);
        if (entry == null) return fallback;
        // Any Throwable from reading the value, including one raised before the config is loaded,
        // is turned into the fallback, so the typed getters can be called at any time.
        try {
            Double v = entry.value.get();
            // A null stored value also falls back to the caller's default, whereas Entry.current
            // and snapshot use min.
            return v == null ? fallback : v;
        } catch (Throwable notLoadedYet) {
            return fallback;
        }
    }

    /** Programmatically set a value, clamped to the entry's range. */
    public static void set(String path, double value) {
        // An unknown path is ignored without error.
        Entry entry = BY_PATH.get(path);
        // The entry's own min and max are passed to Mth.m_14008_ together with the value before it
        // is stored.
        if (entry != null) entry.value.set(Mth.m_14008_(value, entry.min, entry.max));
    }

    /** A copy of all current values keyed by path. */
    public static Map<String, Double> snapshot() {
        // LinkedHashMap keeps the ENTRIES order; the map is new on every call, so changing it does
        // not touch the config.
        Map<String, Double> map = new LinkedHashMap<>();
        for (Entry entry : ENTRIES) {
            Double v = entry.value.get();
            // A read that throws is not caught here, unlike in get, so the exception reaches the
            // caller.
            map.put(entry.path, v == null ? entry.min : v);
        }
        return map;
    }

    /** Apply a snapshot of values keyed by path back onto the live config. */
    public static void apply(Map<String, Double> values) {
        // Each pair goes through set, so unknown paths are skipped; a null value in the map fails
        // when unboxed for set's double parameter.
        for (Map.Entry<String, Double> entry : values.entrySet()) {
            set(entry.getKey(), entry.getValue());
        }
    }

    // ------------------------------------------------------------------
    // Typed getters used by the mod code
    // ------------------------------------------------------------------

    // Sans
    public static double sansFriendFormChance() { return get(10, "sans.friendFormPercent") / 100.0; }
    public static float sansStaminaMax() { return (float) get(400, "sans.staminaMax"); }
    /**
     * Stored as a percent: 50 becomes 50 / 100.0 = 0.5 before the float cast.
     */
    public static float sansDodgeChance() { return (float) (get(50, "sans.dodgePercent") / 100.0); }
    public static float sansRegenAmount() { return (float) get(30, "sans.regenAmount"); }
    /**
     * The int cast truncates toward zero, and the floor keeps the interval at one tick or more: a
     * stored 0.9 casts to 0 and is raised to 1.
     */
    public static int sansRegenInterval() { return Math.max(1, (int) get(200, "sans.regenIntervalTicks")); }
    public static int sansGbBurstInterval() { return Math.max(1, (int) get(1000, "sans.gbBurstIntervalTicks")); }
    public static int sansGbBurstCount() { return Math.max(0, (int) get(10, "sans.gbBurstCount")); }
    public static double sansDarknessRadius() { return get(32, "sans.darknessRadius"); }
    public static double sansAggroRange() { return get(32, "sans.aggroRange"); }
    /**
     * Loop lengths are floored at 20 ticks, matching their spec minimum.
     */
    public static int sansArrogantLoopTicks() { return Math.max(20, (int) get(3172, "sans.arrogantLoopTicks")); }
    public static int sansFriendLoopTicks() { return Math.max(20, (int) get(2051, "sans.friendLoopTicks")); }

    // Desperate
    public static int desperateDurationTicks() { return Math.max(1, (int) (get(57, "desperate.durationSeconds") * 20)); }
    /**
     * Seconds are multiplied by 20 before the cast: the default 30 gives 600 ticks, and 0 seconds
     * gives 0.
     */
    public static int desperateWeakTicks() { return Math.max(0, (int) (get(30, "desperate.weakSeconds") * 20)); }
    public static float desperateDamageMultiplier() { return (float) get(5, "desperate.damageMultiplier"); }
    public static float desperateUndeadMultiplier() { return (float) get(10, "desperate.undeadMultiplier"); }

    // Zain
    public static float zainInfectChance() { return (float) (get(1.0, "zain.infectPercent") / 100.0); }
    public static float zainSpreadChance() { return (float) (get(20.0, "zain.spreadPercent") / 100.0); }
    public static int zainPurifiedTicks() { return Math.max(0, (int) (get(5, "zain.purifiedSeconds") * 20)); }

    // Dirty blood
    public static float dirtyBloodPunchDamage() { return (float) get(50, "dirtyblood.punchDamage"); }
    /**
     * The floor of 1 means callers always get at least one punch, even when a fractional value
     * below 1 truncates to 0.
     */
    public static int dirtyBloodTotalPunches() { return Math.max(1, (int) get(10, "dirtyblood.totalPunches")); }

    // Friend charm
    public static int friendMaxFriendship() { return Math.max(1, (int) get(100, "friend.maxFriendship")); }
    public static int friendHitCost() { return Math.max(0, (int) get(5, "friend.hitCost")); }
    public static int friendCounterMin() { return Math.max(0, (int) get(1, "friend.counterMin")); }
    public static int friendCounterMax() { return Math.max(0, (int) get(10000, "friend.counterMax")); }
    public static int friendRegrowPerSecond() { return Math.max(0, (int) get(1, "friend.regrowPerSecond")); }

    // Effects
    public static int fengyunTicks() { return Math.max(20, (int) get(4528, "effects.fengyunTicks")); }
    /**
     * Returned as a raw float multiplier; only the spec range of 0 to 10000 bounds it.
     */
    public static float fengyunDamageMultiplier() { return (float) get(100, "effects.fengyunDamageMultiplier"); }
    public static int undyingHeroBarMax() { return Math.max(1, (int) get(200, "effects.undyingHeroBarMax")); }
    public static int undyingHeroThreshold() { return Math.max(0, (int) get(80, "effects.undyingHeroThreshold")); }
    public static int undyingHeroMeltTicks() { return Math.max(1, (int) get(100, "effects.undyingHeroMeltTicks")); }

    // Items
    public static float gasterBlasterStaminaCost() { return (float) get(15.0, "items.gasterBlasterStaminaCost"); }
    public static int m87CooldownTicks() { return Math.max(0, (int) get(100, "items.m87CooldownTicks")); }
    public static float agemFireDamage() { return (float) get(8.0, "items.agemFireDamage"); }
    public static double agemRadius() { return get(8.0, "items.agemRadius"); }
    public static int dirtyBloodCooldownTicks() { return Math.max(0, (int) get(400, "items.dirtyBloodCooldownTicks")); }
    /**
     * Percent to fraction like the Sans chances: the default 10 gives 0.1f.
     */
    public static float syndromeTriggerFraction() { return (float) (get(10, "syndrome.triggerPercent") / 100.0); }
    public static int syndromeDurationTicks() { return Math.max(1, (int) (get(60, "syndrome.durationSeconds") * 20)); }
    public static int syndromeDeathCost() { return Math.max(1, (int) get(100, "syndrome.deathCost")); }
    public static int spulbInvisibleTicks() { return Math.max(1, (int) (get(30, "spulb.invisibleSeconds") * 20)); }
    public static int spulbDecoyLingerTicks() { return Math.max(1, (int) (get(30, "spulb.decoyLingerSeconds") * 20)); }
    public static int spulbCooldownTicks() { return Math.max(1, (int) (get(90, "spulb.cooldownSeconds") * 20)); }
    public static int slaughterDurationTicks() { return Math.max(1, (int) (get(25, "slaughter.durationSeconds") * 20)); }
    public static int slaughterWeakTicks() { return Math.max(0, (int) (get(10, "slaughter.weakSeconds") * 20)); }
    public static float slaughterDamageMultiplier() { return (float) get(99, "slaughter.damageMultiplier"); }
    public static float slaughterDefenceMultiplier() { return (float) get(10, "slaughter.defenceMultiplier"); }
    /**
     * The double from get is truncated before the floor, so 3.9 gives 3 enemies and anything below
     * 1 gives 1.
     */
    public static int slaughterEnemyCount() { return Math.max(1, (int) get(3, "slaughter.enemyCount")); }
    public static double slaughterEnemyRange() { return get(16, "slaughter.enemyRange"); }

    // Lovania
    public static float lovaniaUnarmedBonus() { return (float) get(100, "lovania.unarmedBonus"); }
    public static int lovaniaPunches() { return Math.max(0, (int) get(3, "lovania.punches")); }
    /**
     * The default 30 seconds gives 600 ticks.
     */
    public static int lovaniaRunTicks() { return Math.max(1, (int) (get(30, "lovania.runSeconds") * 20)); }
    public static int lovaniaCooldownTicks() { return Math.max(1, (int) (get(60, "lovania.cooldownSeconds") * 20)); }

    // Bosses
    public static double bossTorielHealth() { return get(20000, "bosses.torielHealth"); }
    /**
     * Boss stats are returned as raw doubles with no floor beyond the spec range, which allows
     * health up to 100000000.
     */
    public static double bossTorielArmor() { return get(80, "bosses.torielArmor"); }
    public static double bossTorielAttack() { return get(80, "bosses.torielAttack"); }
    public static double bossCharaHealth() { return get(99, "bosses.charaHealth"); }
    public static double bossPinkHealth() { return get(300, "bosses.pinkHealth"); }
    public static double bossFriskHealth() { return get(20, "bosses.friskHealth"); }

    // Judgment
    public static double judgementEyePercentMultiplier() { return get(1.0, "judgement.eyePercentMultiplier"); }
    public static double judgementEyeKrSecondsPerLevel() { return get(1.0, "judgement.eyeKrSecondsPerLevel"); }
    /**
     * The default 300 seconds gives 6000 ticks.
     */
    public static int judgementHallSessionTicks() { return Math.max(20, (int) (get(300, "judgement.hallSessionSeconds") * 20)); }
    public static int paradoxCloneTicks() { return Math.max(0, (int) (get(0, "judgement.paradoxCloneSeconds") * 20)); }

    // Hardstone
    public static float hardstoneDashDamage() { return (float) get(20, "hardstone.dashDamage"); }
    /**
     * Half-second steps convert to whole ticks: the default 3.0 gives 60 ticks, and 0.5 gives 10.
     */
    public static int hardstoneDashCooldownTicks() { return Math.max(0, (int) (get(3.0, "hardstone.dashCooldownSeconds") * 20)); }
    public static double hardstoneDashSpeed() { return get(1.35, "hardstone.dashSpeed"); }

    // Asgore
    public static double asgoreHealth() { return get(88000, "asgore.health"); }
    public static double asgoreArmor() { return get(80, "asgore.armor"); }
    public static double asgoreAttack() { return get(80, "asgore.attack"); }
    public static float asgoreScale() { return (float) get(1.4, "asgore.scale"); }
    public static float asgoreDayunChance() { return (float) (get(10, "asgore.dayunChancePercent") / 100.0); }
    /**
     * The default 60 seconds gives 1200 ticks; the floor of 20 ticks equals one second.
     */
    public static int asgoreBrokenTicks() { return Math.max(20, (int) (get(60, "asgore.brokenSeconds") * 20)); }
    public static int asgoreMercyThreshold() { return Math.max(1, (int) get(100, "asgore.mercyThreshold")); }
    public static int asgoreLevelMin() { return Math.max(1, (int) get(10, "asgore.levelMin")); }
    public static int asgoreLevelMax() { return Math.max(1, (int) get(19, "asgore.levelMax")); }
    public static int asgoreKillLvBonus() { return Math.max(0, (int) get(8, "asgore.killLvBonus")); }
    public static int asgoreEyeFlashMin() { return Math.max(1, (int) get(4, "asgore.eyeFlashMin")); }
    public static int asgoreEyeFlashMax() { return Math.max(1, (int) get(8, "asgore.eyeFlashMax")); }

    // Papyrus
    public static double papyrusHealth() { return get(5000, "papyrus.health"); }
    public static double papyrusArmor() { return get(20, "papyrus.armor"); }
    public static double papyrusAttack() { return get(20, "papyrus.attack"); }
    /**
     * Same 20-tick floor as the Sans loop lengths; the default 2900 passes through unchanged.
     */
    public static int papyrusThemeLoopTicks() { return Math.max(20, (int) get(2900, "papyrus.themeLoopTicks")); }
}
