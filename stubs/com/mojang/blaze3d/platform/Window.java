// Stand-in for Minecraft's Window (not the real library): a real GLFW window of the null platform with a GUI scale.
package com.mojang.blaze3d.platform;

import static org.lwjgl.glfw.GLFW.*;

public final class Window {
    private static long handle;
    private final int width;
    private final int height;
    private final double guiScale;

    public Window(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
        synchronized (Window.class) {
            // One GLFW window per process, shared by every stand-in game started in it.
            if (handle == 0L) {
                glfwInitHint(GLFW_PLATFORM, GLFW_PLATFORM_NULL);
                if (!glfwInit()) {
                    throw new IllegalStateException("GLFW init failed");
                }
                glfwWindowHint(GLFW_CLIENT_API, GLFW_NO_API);
                handle = glfwCreateWindow(width, height, "Minecraft", 0L, 0L);
                if (handle == 0L) {
                    throw new IllegalStateException("GLFW window creation failed");
                }
            }
        }
    }

    public long getWindow() {
        return handle;
    }

    public double getGuiScale() {
        return this.guiScale;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(this.width / this.guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(this.height / this.guiScale);
    }
}
