// Stand-in for Minecraft's NumericTag (not the real library): base of the number tags.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    public byte getAsByte() { return getAsNumber().byteValue(); }
    public short getAsShort() { return getAsNumber().shortValue(); }
    public int getAsInt() { return getAsNumber().intValue(); }
    public long getAsLong() { return getAsNumber().longValue(); }
    public float getAsFloat() { return getAsNumber().floatValue(); }
    public double getAsDouble() { return getAsNumber().doubleValue(); }

    @Override
    public Tag copy() { return this; }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag t && t.getId() == getId() && t.getAsNumber().equals(getAsNumber());
    }

    @Override
    public int hashCode() { return getAsNumber().hashCode(); }

    @Override
    public String toString() { return getAsNumber().toString(); }
}
