// Stand-in for Minecraft's RegistryFriendlyByteBuf (not the real library): the FriendlyByteBuf that payload codecs are written for (it holds no registries, as no codec asks for them).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
