// Stand-in for Minecraft's net.minecraft.client.Options.
package net.minecraft.client;

public class Options {
    /** hideGui (F1) */
    public boolean f_92062_;
}
