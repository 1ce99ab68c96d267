// Stand-in for NeoForge's ModelData (not the real library): an immutable map of model properties.
package net.neoforged.neoforge.client.model.data;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData(Map.of());

    private final Map<ModelProperty<?>, Object> properties;

    private ModelData(Map<ModelProperty<?>, Object> properties) { this.properties = properties; }

    public static Builder builder() { return new Builder(new HashMap<>()); }

    public Builder derive() { return new Builder(new HashMap<>(properties)); }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(ModelProperty<T> property) { return (T) properties.get(property); }

    public static final class Builder {
        private final Map<ModelProperty<?>, Object> properties;

        private Builder(Map<ModelProperty<?>, Object> properties) { this.properties = properties; }

        public <T> Builder with(ModelProperty<T> property, T value) {
            // Any value is stored; NeoForge's builder first checks it against the property's
            // predicate.
            properties.put(property, value);
            return this;
        }

        public ModelData build() { return new ModelData(Map.copyOf(properties)); }
    }
}
