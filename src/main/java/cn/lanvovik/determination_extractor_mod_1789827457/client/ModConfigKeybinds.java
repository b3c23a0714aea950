package cn.lanvovik.determination_extractor_mod_1789827457.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registers the keybind that opens the in-game config editor.
 *
 * <p>Default is the backslash key; players can rebind it in the controls options.
 */
@Mod.EventBusSubscriber(modid = "determination_extractor_mod_1789827457", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ModConfigKeybinds {

    /**
     * This static instance is the one registered below and polled by ModConfigKeyHandler. The two
     * strings are translation keys for the binding's name and its category in the controls menu.
     */
    public static final KeyMapping OPEN_CONFIG = new KeyMapping(
            "key.determination_extractor_mod_1789827457.open_config",
            InputConstants.Type.KEYSYM,
            // GLFW key code of the backslash key
            92,
            "key.categories.determination_extractor_mod_1789827457");

    private ModConfigKeybinds() {}

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_CONFIG);
    }
}
