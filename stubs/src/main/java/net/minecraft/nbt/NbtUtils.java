// Stand-in for Minecraft's net.minecraft.nbt.NbtUtils.
package net.minecraft.nbt;

import com.mojang.authlib.GameProfile;

public final class NbtUtils {
    private NbtUtils() {}

    /** writeGameProfile: Name and Id into the tag. */
    public static CompoundTag m_129230_(CompoundTag tag, GameProfile profile) {
        if (profile.getName() != null && !profile.getName().isEmpty()) tag.m_128359_("Name", profile.getName());
        if (profile.getId() != null) tag.m_128362_("Id", profile.getId());
        return tag;
    }
}
