// Stand-in for Minecraft's net.minecraft.world.BossEvent.
package net.minecraft.world;

import java.util.UUID;
import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    public enum BossBarColor { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }
    public enum BossBarOverlay { PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20 }

    protected final UUID id;
    protected Component name;
    protected float progress = 1.0F;
    protected BossBarColor color;
    protected BossBarOverlay overlay;
    protected boolean darkenScreen;
    /**
     * Minecraft also keeps a world-fog flag and getters for each field; neither exists here.
     */
    protected boolean playBossMusic;

    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id; this.name = name; this.color = color; this.overlay = overlay;
    }

    public void m_6456_(Component name) { this.name = name; }
    public void m_142711_(float progress) { this.progress = progress; }
    public BossEvent m_7003_(boolean b) { this.darkenScreen = b; return this; }
    public BossEvent m_7006_(boolean b) { this.playBossMusic = b; return this; }
}
