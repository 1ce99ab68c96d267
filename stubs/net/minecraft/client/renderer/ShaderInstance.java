// Stand-in for Minecraft's ShaderInstance (not the real library): a named shader with no GPU program.
package net.minecraft.client.renderer;

public record ShaderInstance(String name) {
}
