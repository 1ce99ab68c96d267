// Stand-in for Minecraft's NumericTag (not the real library): base of the number tags.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    public int getAsInt() { return getAsNumber().intValue(); }
    public double getAsDouble() { return getAsNumber().doubleValue(); }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag t && t.getId() == getId() && t.getAsNumber().equals(getAsNumber());
    }

    @Override
    public int hashCode() { return getAsNumber().hashCode(); }

    @Override
    public String toString() { return getAsNumber().toString(); }
}
