// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** How a batch is drawn: a kind (named here by the factory that made it) and a texture. One instance per pair. */
public class RenderType {
    private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();

    private final String name;
    @Nullable private final ResourceLocation texture;

    protected RenderType(String name, @Nullable ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    private static RenderType of(String name, ResourceLocation texture) {
        return CACHE.computeIfAbsent(name + "|" + texture, k -> new RenderType(name, texture));
    }

    /** entity render type over a texture, as used for skins and billboards */
    public static RenderType m_110458_(ResourceLocation texture) { return of("m_110458_", texture); }

    /** entity render type over a texture, as used for camera-facing quads */
    public static RenderType m_110473_(ResourceLocation texture) { return of("m_110473_", texture); }

    /** eyes: glowing layer */
    public static RenderType m_110488_(ResourceLocation texture) { return of("m_110488_", texture); }

    /** armour layer */
    public static RenderType m_110431_(ResourceLocation texture) { return of("m_110431_", texture); }

    /** Stand-in's own: the factory this type came from. */
    public String name() { return name; }

    @Nullable public ResourceLocation texture() { return texture; }

    @Override public String toString() { return "RenderType[" + name + ", " + texture + "]"; }

    @Override public boolean equals(Object o) {
        return o instanceof RenderType r && r.name.equals(name) && Objects.equals(r.texture, texture);
    }

    @Override public int hashCode() { return Objects.hash(name, texture); }
}
