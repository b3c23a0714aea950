// Stand-in for Minecraft's net.minecraft.client.KeyMapping.
package net.minecraft.client;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

/** A named key binding: counts presses until consumed, and knows whether it is held. */
public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final InputConstants.Type type;
    private final int keyCode;
    private final String category;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.type = type;
        this.keyCode = keyCode;
        this.category = category;
        ALL.put(name, this);
    }

    /** consumeClick: true once per press not yet handled */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** releaseAll: lets go of every key mapping and drops pending presses */
    public static void m_90847_() {
        for (KeyMapping k : ALL.values()) { k.isDown = false; k.clickCount = 0; }
    }

    /** Stand-in's own: the player presses (and holds) this key. */
    public void press() { isDown = true; clickCount++; }

    /** Stand-in's own: the player lets the key go. */
    public void release() { isDown = false; }

    /** Stand-in's own: every mapping made so far, by name. */
    public static Collection<KeyMapping> all() { return Collections.unmodifiableCollection(ALL.values()); }
}
