// Stand-in for Minecraft's net.minecraft.sounds.SoundEvent.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;
    /**
     * The game keeps a fixed range as an optional; here 0 marks variable.
     */
    private final float range; // 0: range follows the volume

    private SoundEvent(ResourceLocation location, float range) { this.location = location; this.range = range; }

    /** createVariableRangeEvent */
    public static SoundEvent m_262824_(ResourceLocation location) { return new SoundEvent(location, 0f); }

    /** createFixedRangeEvent */
    public static SoundEvent m_262856_(ResourceLocation location, float range) { return new SoundEvent(location, range); }

    /** getLocation */
    public ResourceLocation m_11660_() { return location; }

    @Override public String toString() { return "SoundEvent[" + location + (range > 0 ? ", range=" + range : "") + "]"; }
}
