// Stand-in for Minecraft's com.mojang.blaze3d.platform.InputConstants.
package com.mojang.blaze3d.platform;

public class InputConstants {
    /**
     * Bare constants, without the key lookups of Minecraft's enum.
     */
    public enum Type { KEYSYM, SCANCODE, MOUSE }

    private InputConstants() {}
}
