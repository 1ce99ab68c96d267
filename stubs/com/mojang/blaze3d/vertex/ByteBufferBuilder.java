// Stand-in for Minecraft's ByteBufferBuilder (not the real library): holds no memory, only whether it is closed.
package com.mojang.blaze3d.vertex;

public final class ByteBufferBuilder implements AutoCloseable {
    private boolean closed;

    public ByteBufferBuilder(int capacity) {
    }

    void checkOpen() {
        if (this.closed) {
            throw new IllegalStateException("ByteBufferBuilder is closed");
        }
    }

    @Override
    public void close() {
        this.closed = true;
    }
}
