// Stand-in for NeoForge's NetworkRegistry (not the real library): registered payloads and their delivery as bytes.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import org.jetbrains.annotations.Nullable;

public final class NetworkRegistry {
    private static final Map<ResourceLocation, Entry<?>> TO_SERVER = new HashMap<>();
    private static final Map<ResourceLocation, Entry<?>> TO_CLIENT = new HashMap<>();
    /** Every payload handed to a handler, as decoded on the receiving side, in order. */
    public static final List<CustomPacketPayload> DELIVERED = new ArrayList<>();

    private NetworkRegistry() {}

    public record Entry<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            // The client runs it on its main thread: not inside the click or key being handled.
            if (player instanceof net.minecraft.server.level.ServerPlayer) task.run();
            else net.minecraft.client.Minecraft.getInstance().execute(task);
            return CompletableFuture.completedFuture(null);
        }
    }

    public static void clear() {
        TO_SERVER.clear();
        TO_CLIENT.clear();
        DELIVERED.clear();
    }

    static void register(boolean toServer, Entry<?> entry) {
        Map<ResourceLocation, Entry<?>> map = toServer ? TO_SERVER : TO_CLIENT;
        if (map.putIfAbsent(entry.type().id(), entry) != null) {
            throw new IllegalStateException("Payload " + entry.type().id() + " is already registered");
        }
    }

    @Nullable
    public static Entry<?> get(boolean toServer, ResourceLocation id) {
        return (toServer ? TO_SERVER : TO_CLIENT).get(id);
    }

    /**
     * Encodes the payload with its registered codec, decodes the bytes again (all must be read) and,
     * when there is a receiver, hands the copy to the handler of that side.
     */
    public static void send(boolean toServer, CustomPacketPayload payload, @Nullable Player receiver) {
        Entry<?> entry = get(toServer, payload.type().id());
        if (entry == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to be sent to the "
                    + (toServer ? "server" : "client"));
        }
        deliver(entry, payload, receiver);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Entry<T> entry, CustomPacketPayload payload, @Nullable Player receiver) {
        ByteBuf bytes = Unpooled.buffer();
        entry.codec().encode(new RegistryFriendlyByteBuf(bytes), (T) payload);
        T copy = entry.codec().decode(new RegistryFriendlyByteBuf(bytes));
        if (bytes.isReadable()) {
            throw new IllegalStateException("Payload " + entry.type().id() + " was larger than expected, found "
                    + bytes.readableBytes() + " bytes extra");
        }
        if (receiver == null) return;
        DELIVERED.add(copy);
        entry.handler().handle(copy, new Context(receiver));
    }
}
