// Stand-in for Minecraft's ResourceLocation (not the real library): a validated "namespace:path" id.
package net.minecraft.resources;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class ResourceLocation {
    public static final String DEFAULT_NAMESPACE = "minecraft";
    public static final StreamCodec<FriendlyByteBuf, ResourceLocation> STREAM_CODEC =
            ByteBufCodecs.STRING_UTF8.map(ResourceLocation::parse, ResourceLocation::toString);

    private final String namespace;
    private final String path;

    /**
     * Bad characters throw IllegalArgumentException here; Minecraft throws its own
     * ResourceLocationException.
     */
    private ResourceLocation(String namespace, String path) {
        if (!namespace.matches("[a-z0-9_.-]*")) throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        if (!path.matches("[a-z0-9/._-]*")) throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation(DEFAULT_NAMESPACE, path);
    }

    /** "ns:path", or "path" in the minecraft namespace; throws IllegalArgumentException when malformed. */
    public static ResourceLocation parse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? withDefaultNamespace(id)
                : new ResourceLocation(colon == 0 ? DEFAULT_NAMESPACE : id.substring(0, colon), id.substring(colon + 1));
    }

    public String getNamespace() { return namespace; }

    public String getPath() { return path; }

    @Override public String toString() { return namespace + ":" + path; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
}
