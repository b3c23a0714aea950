// Stand-in for Minecraft's net.minecraft.server.MinecraftServer.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Commands commands = new Commands();
    private ResourceKey<Level> overworldKey;
    private boolean running = true;
    /** The keepInventory game rule: players keep their inventory through death and respawn. */
    public boolean keepInventory;
    private int tickCount;
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    /** Adds a level under its key; the first one added is the overworld. */
    public void addLevel(ResourceKey<Level> key, ServerLevel level) {
        levels.put(key, level);
        if (overworldKey == null) overworldKey = key;
    }

    /** Queues work for the server thread; it runs at {@link #m_18699_()}. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the queued work, including work queued meanwhile. */
    public void m_18699_() {
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
    }

    public ServerLevel m_129783_() { return levels.get(overworldKey); }
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }
    public PlayerList m_6846_() { return playerList; }
    public GameProfileCache m_129927_() { return profileCache; }
    public Commands m_129892_() { return commands; }
    public boolean m_130010_() { return running; }
    public void setRunning(boolean running) { this.running = running; }
    public int m_129921_() { return tickCount; }
    /** setDifficulty, for every level */
    public void m_7835_(net.minecraft.world.Difficulty difficulty, boolean forced) {
        for (ServerLevel level : levels.values()) level.difficulty = difficulty;
    }
    public void setTickCount(int tickCount) { this.tickCount = tickCount; }
}
