/*
 * On each client tick, drains every queued press of the open-list key. A press closes the
 * sub-level list screen if that screen is showing. Otherwise it asks the server to reload the list
 * for the player's current dimension. Presses made while there is no local player are used up and
 * ignored.
 */
package com.alsalor.sablecleanup.client;

import com.alsalor.sablecleanup.network.ReloadSubLevelListPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "sablecleanup", value = Dist.CLIENT)
public final class SableCleanupClientEvents {
    private SableCleanupClientEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // consumeClick returns true once per queued press, so looping handles several presses made
        // within one tick instead of dropping them.
        while (SableCleanupKeyMappings.OPEN_LIST.consumeClick()) {
            Minecraft minecraft = Minecraft.getInstance();
            LocalPlayer player = minecraft.player;
            if (player == null) {
                continue;
            }
            if (minecraft.screen instanceof SableListScreen) {
                minecraft.screen.onClose();
                continue;
            }
            PacketDistributor.sendToServer(new ReloadSubLevelListPayload(player.level().dimension().location()));
        }
    }
}
