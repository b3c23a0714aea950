// Stand-in for Minecraft's net.minecraft.world.entity.WalkAnimationState.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;
    private float position;

    public void m_267566_(float targetSpeed, float lerp) { // update
        // Clamped here; the game's callers clamp.
        speed += (Math.min(targetSpeed, 1.0F) - speed) * lerp;
        position += speed;
    }

    public float m_267731_() { return speed; } // speed
}
