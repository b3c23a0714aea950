// Stand-in for Minecraft's goal selector (net.minecraft.world.entity.ai.goal.GoalSelector; kept in this package by ownership).
package net.minecraft.world.entity.ai;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.world.entity.ai.goal.Goal;

public class GoalSelector {
    // Stand-in for the host's WrappedGoal: a goal with its priority (lower runs first) and running state.
    public static final class Entry {
        public final int priority;
        public final Goal goal;
        boolean running;
        Entry(int priority, Goal goal) { this.priority = priority; this.goal = goal; }
        public Goal m_26015_() { return goal; } // getGoal
        public boolean running() { return running; }
    }

    private final Set<Entry> entries = new LinkedHashSet<>();
    private final Map<Goal.Flag, Entry> locks = new EnumMap<>(Goal.Flag.class);

    public void m_25352_(int priority, Goal goal) { entries.add(new Entry(priority, goal)); } // addGoal

    public Set<Entry> m_148105_() { return entries; } // getAvailableGoals

    // Stand-in helper: one tick of the selector (stop, start, then tick the running goals).

    public void tick() {
        for (Entry e : new ArrayList<>(entries)) if (e.running && !e.goal.m_8045_()) stop(e);
        List<Entry> sorted = new ArrayList<>(entries);
        sorted.sort(Comparator.comparingInt(e -> e.priority));
        for (Entry e : sorted) {
            if (e.running || !canTakeFlags(e) || !e.goal.m_8036_()) continue;
            for (Goal.Flag f : e.goal.m_7684_()) {
                Entry holder = locks.get(f);
                if (holder != null && holder != e && holder.running) stop(holder);
                locks.put(f, e);
            }
            e.running = true;
            e.goal.m_8056_();
        }
        for (Entry e : new ArrayList<>(entries)) if (e.running) e.goal.m_8037_();
    }

    private boolean canTakeFlags(Entry e) {
        for (Goal.Flag f : e.goal.m_7684_()) {
            Entry holder = locks.get(f);
            if (holder != null && holder.running && holder.priority <= e.priority) return false;
        }
        return true;
    }

    private void stop(Entry e) {
        e.running = false;
        e.goal.m_8041_();
        locks.values().removeIf(h -> h == e);
    }
}
