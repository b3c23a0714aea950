/*
 * Injects at the head of ServerGamePacketListenerImpl's m_9942_, which receives a Component
 * reason, and cancels the call for players that PermanentGod.isPermanentGod accepts, sending them
 * a god_kick_blocked message instead. require = 0 means a missing injection target does not stop
 * the mod from loading.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.mixin;

import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerGamePacketListenerImplMixin {
    @Shadow public ServerPlayer f_9743_;

    /** Cancels server-side disconnects of permanent-god players and tells them the kick was blocked. */
    @Inject(method = "m_9942_", at = @At("HEAD"), cancellable = true, require = 0)
    private void dex$keepPermanentGodOnline(Component reason, CallbackInfo ci) {
        ServerPlayer god = this.f_9743_;
        // Exits without cancelling when the player or its f_8924_ is null or m_130010_ is false,
        // so only that case reaches the PermanentGod check.
        if (god == null || god.f_8924_ == null || !god.f_8924_.m_130010_()) return;
        if (PermanentGod.isPermanentGod(god)) {
            god.m_5661_(Component.m_237115_(
                    "message.determination_extractor_mod_1789827457.god_kick_blocked"), true);
            ci.cancel();
        }
    }
}
