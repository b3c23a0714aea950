// Stand-in for Minecraft's net.minecraft.tags.TagKey.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** f_203867_: the registry; f_203868_: the tag's id. */
public record TagKey<T>(ResourceKey<? extends Registry<T>> f_203867_, ResourceLocation f_203868_) {
    /** create */
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        // Not interned as in the game; records still compare equal.
        return new TagKey<>(registry, location);
    }

    @Override public String toString() { return "TagKey[" + f_203867_.m_135782_() + " / " + f_203868_ + "]"; }
}
