/*
 * Declares the open-list key mapping and registers it during the mod-bus key mapping event, so the
 * client tick handler can poll it.
 */
package com.alsalor.sablecleanup.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

@EventBusSubscriber(modid = "sablecleanup", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class SableCleanupKeyMappings {
    /**
     * The mapping starts unbound (InputConstants.UNKNOWN), so it does nothing until a player
     * assigns a key in the controls menu.
     */
    public static final KeyMapping OPEN_LIST = new KeyMapping(
            "key.sablecleanup.open_list",
            InputConstants.UNKNOWN.getValue(),
            "key.categories.sablecleanup");

    private SableCleanupKeyMappings() {
    }

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_LIST);
    }
}
