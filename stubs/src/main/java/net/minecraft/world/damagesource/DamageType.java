// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageType.
package net.minecraft.world.damagesource;

/**
 * Holds only msgId.
 */
public final class DamageType {
    private final String msgId;
    public DamageType(String msgId) { this.msgId = msgId; }
    @Override public String toString() { return "DamageType[" + msgId + "]"; }
}
