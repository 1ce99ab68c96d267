/*
 * Turns a list of structure blocks into one static GPU vertex buffer per render type, plus an
 * optional line mesh of red boxes, and then draws those buffers into a screen rectangle from an
 * orbiting camera. bake must run before render; it first frees whatever the previous bake uploaded
 * and resets zoom and pan to fit the new size. Both meshes are shifted by half the structure size
 * so the camera orbits the middle. rotate, pan and zoom only change the camera fields that render
 * turns into its model-view and projection matrices, and close releases the buffers.
 */
package com.alsalor.sablecleanup.diagram;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.alsalor.sablecleanup.SableCleanupTools;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

/**
 * Bakes a schematic's blocks into GPU meshes once, then renders them on demand
 * with a user-controlled camera: rotate, pan, zoom.
 * Also draws red box outlines around any given missing block positions.
 */
public final class DiagramViewport implements AutoCloseable {
    /**
     * One uploaded buffer per render type that received vertices during bake; render walks this
     * map and sets up each type's own render state before drawing it, and an empty map means
     * nothing is drawn at all.
     */
    private final Map<RenderType, VertexBuffer> meshes = new HashMap<>();
    // Red outline boxes around missing block positions.
    private VertexBuffer missingBoxMesh;
    // Schematic center used as the bake offset — blocks are translated by -center
    // while baking, so pan/rotate work around the structure's center instead of
    // its (0,0,0) corner.
    private final Vector3f bakeCenter = new Vector3f();

    /**
     * Camera offset in view space, applied after rotation, so panning slides the picture across
     * the screen rather than along world axes; bake resets both to zero.
     */
    private float panX = 0F;
    private float panY = 0F;
    private float baseRadius = 4F; // distance that fits the whole structure
    /**
     * Current camera distance from the structure center; render also derives the far clip plane
     * from it, and pan uses it for its pixel-to-world scale.
     */
    private float radius = 4F;
    /**
     * Degrees; yaw is unbounded while rotate clamps pitch to ±89, and bake resets neither.
     */
    private float yaw = 0F;
    private float pitch = 20F;

    // Bake the schematic's blocks into GPU meshes.
    public void bake(List<StructureTemplate.StructureBlockInfo> blocks, Vec3i size) {
        // Delegates with an empty list, so no outline mesh is built.
        this.bake(blocks, size, List.of());
    }

    /**
     * Also draws red outline boxes around {@code missingPositions}.
     */
    public void bake(List<StructureTemplate.StructureBlockInfo> blocks, Vec3i size, List<BlockPos> missingPositions) {
        // Frees the GPU buffers of any earlier bake first, so an empty block list leaves the
        // viewport with no mesh and hasMesh false, while the camera values stay as they were.
        this.close();
        if (blocks.isEmpty()) return;

        final float maxDim = Math.max(size.getX(), Math.max(size.getY(), size.getZ()));
        // Camera distance scales with the largest side: a 10×5×8 structure gives maxDim 10 and
        // baseRadius 9, and the radius snaps back to that on each new bake.
        this.baseRadius = maxDim * 0.8F + 1F;
        this.radius = this.baseRadius;
        this.panX = 0F;
        this.panY = 0F;

        final Map<RenderType, ByteBufferBuilder> byteBuffers = new HashMap<>();
        final Map<RenderType, BufferBuilder> builders = new HashMap<>();
        // Hands the block renderer one BufferBuilder per render type, created on first request and
        // reused for every later block, so all blocks sharing a layer end up in one mesh. Its
        // backing ByteBufferBuilder is kept in a separate map so it can be closed after upload;
        // the initial size allots 256 bytes per block, 25,600 for 100 blocks.
        final MultiBufferSource bufferSource = renderType -> builders.computeIfAbsent(renderType, type -> {
            final var byteBuffer = new ByteBufferBuilder(blocks.size() * 256);
            byteBuffers.put(type, byteBuffer);
            return new BufferBuilder(byteBuffer, type.mode(), type.format());
        });

        final Minecraft minecraft = Minecraft.getInstance();
        final PoseStack poseStack = new PoseStack();
        // Center is in block units from the template origin, e.g. size 10×5×8 gives (5, 2.5, 4);
        // the same offset is used for the outline boxes so they line up with the blocks.
        final Vector3f center = new Vector3f(size.getX() / 2F, size.getY() / 2F, size.getZ() / 2F);
        this.bakeCenter.set(center);
        // Fixed seed, so models with random variants pick the same look on every bake.
        final RandomSource random = RandomSource.create(42L);
        // Block entities and model data are resolved against this preview level built from the
        // same block list, not against the live world.
        final StructurePreviewLevel previewLevel = new StructurePreviewLevel(blocks, minecraft);

        // The native buffers are closed even when rendering a block throws part way through.
        try {
            // Every block and block entity is rendered into the buffers inside this one call;
            // uploading to the GPU happens only after it returns.
            FlywheelBackendOverride.runWithBackendOff(() -> {
                for (final var info : blocks) {
                    // Air has no model, so it is skipped, though it still counts toward the buffer
                    // size estimate.
                    if (info.state().isAir()) continue;
                    // Each block is moved to its template position relative to the center, e.g.
                    // pos (3,0,2) with center (5,2.5,4) lands at (-2,-2.5,-2); popPose at the end
                    // undoes this for the next block.
                    poseStack.pushPose();
                    poseStack.translate(
                            info.pos().getX() - center.x(),
                            info.pos().getY() - center.y(),
                            info.pos().getZ() - center.z()
                    );

                    // Null for blocks without a block entity, in which case no renderer is looked
                    // up and the model data starts as ModelData.EMPTY.
                    final BlockEntity blockEntity = previewLevel.getBlockEntity(info.pos());
                    final BlockEntityRenderer<BlockEntity> renderer = blockEntity != null
                            ? minecraft.getBlockEntityRenderDispatcher().getRenderer(blockEntity)
                            : null;
                    ModelData modelData = blockEntity != null ? DiagramViewport.safeGetModelData(blockEntity) : ModelData.EMPTY;

                    final BakedModel model = minecraft.getBlockRenderer().getBlockModel(info.state());
                    modelData = DiagramViewport.gatherModelData(model, previewLevel, info.pos(), info.state(), modelData);

                    // A linked set drops layers reported twice, by the model and by the copycat
                    // material, while keeping the model's order, so each layer is rendered once
                    // per block.
                    final Set<RenderType> chunkLayers = new LinkedHashSet<>();
                    for (final var layer : model.getRenderTypes(info.state(), random, modelData)) {
                        chunkLayers.add(layer);
                    }

                    // Copycat-style blocks carry a material in their model data;
                    // include that material's render layers too.
                    final BlockState material = CopycatMaterialLookup.tryGetMaterial(modelData);
                    if (material != null) {
                        final BakedModel materialModel = minecraft.getBlockRenderer().getBlockModel(material);
                        for (final var layer : materialModel.getRenderTypes(material, random, ModelData.EMPTY)) {
                            chunkLayers.add(layer);
                        }
                    }

                    // The block is rendered once per collected layer, each time at full brightness
                    // with no overlay, so the baked mesh carries fixed lighting instead of world
                    // light.
                    for (final var chunkLayer : chunkLayers) {
                        minecraft.getBlockRenderer().renderSingleBlock(
                                info.state(), poseStack, bufferSource,
                                LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY,
                                modelData, chunkLayer
                        );
                    }

                    // Block entity geometry goes into the same buffer source under the same pose
                    // as the block, at partial tick 0.
                    if (renderer != null) {
                        DiagramViewport.renderBlockEntity(renderer, blockEntity, poseStack, bufferSource);
                    }

                    poseStack.popPose();
                }
            });

            // build returns null for a builder that received no vertices, so such render types get
            // no GPU buffer and are absent from meshes.
            for (var entry : builders.entrySet()) {
                final MeshData meshData = entry.getValue().build();
                if (meshData == null) continue;
                // Static buffers are uploaded once here and then only drawn; they live until close
                // or the next bake.
                final var buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
                buffer.bind();
                buffer.upload(meshData);
                VertexBuffer.unbind();
                this.meshes.put(entry.getKey(), buffer);
            }
        } finally {
            for (var byteBuffer : byteBuffers.values()) {
                byteBuffer.close();
            }
        }

        // Red outline boxes around the missing block positions.
        if (!missingPositions.isEmpty()) {
            // 24 vertices per box, 20 bytes per line vertex.
            final var missingBB = new ByteBufferBuilder(missingPositions.size() * 24 * 20);
            final var missingBuf = new BufferBuilder(missingBB, RenderType.lines().mode(), RenderType.lines().format());
            // Each outline is inflated by 0.02 on every side so it sits just outside the block's
            // faces instead of on them; pos (3,0,2) with center (5,2.5,4) gives x from -2.02 to
            // -0.98.
            final float e = 0.02F;
            for (final var pos : missingPositions) {
                final float x0 = pos.getX() - center.x() - e;
                final float y0 = pos.getY() - center.y() - e;
                final float z0 = pos.getZ() - center.z() - e;
                final float x1 = x0 + 1F + 2F * e;
                final float y1 = y0 + 1F + 2F * e;
                final float z1 = z0 + 1F + 2F * e;
                // 12 edges, as 24 vertices drawn pairwise by RenderType.lines().
                DiagramViewport.addMissingBox(missingBuf, x0, y0, z0, x1, y1, z1);
            }
            // Null when no vertices were added; the outline field then stays null and render skips
            // it.
            final MeshData missingMesh = missingBuf.build();
            if (missingMesh != null) {
                this.missingBoxMesh = new VertexBuffer(VertexBuffer.Usage.STATIC);
                this.missingBoxMesh.bind();
                this.missingBoxMesh.upload(missingMesh);
                VertexBuffer.unbind();
            }
            missingBB.close();
        }
    }

    /**
     * Bottom ring at y0, then the top ring at y1, then the four vertical edges joining them.
     */
    private static void addMissingBox(final BufferBuilder buf, final float x0, final float y0, final float z0, final float x1, final float y1, final float z1) {
        // 12 edges of an axis-aligned box, 2 vertices each; every edge carries its own
        // direction as the normal, which the lines shader reads as the line direction.
        DiagramViewport.addMissingEdge(buf, x0, y0, z0, x1, y0, z0, 1F, 0F, 0F);
        DiagramViewport.addMissingEdge(buf, x1, y0, z0, x1, y0, z1, 0F, 0F, 1F);
        DiagramViewport.addMissingEdge(buf, x1, y0, z1, x0, y0, z1, -1F, 0F, 0F);
        DiagramViewport.addMissingEdge(buf, x0, y0, z1, x0, y0, z0, 0F, 0F, -1F);

        DiagramViewport.addMissingEdge(buf, x0, y1, z0, x1, y1, z0, 1F, 0F, 0F);
        DiagramViewport.addMissingEdge(buf, x1, y1, z0, x1, y1, z1, 0F, 0F, 1F);
        DiagramViewport.addMissingEdge(buf, x1, y1, z1, x0, y1, z1, -1F, 0F, 0F);
        DiagramViewport.addMissingEdge(buf, x0, y1, z1, x0, y1, z0, 0F, 0F, -1F);

        DiagramViewport.addMissingEdge(buf, x0, y0, z0, x0, y1, z0, 0F, 1F, 0F);
        DiagramViewport.addMissingEdge(buf, x1, y0, z0, x1, y1, z0, 0F, 1F, 0F);
        DiagramViewport.addMissingEdge(buf, x0, y0, z1, x0, y1, z1, 0F, 1F, 0F);
        DiagramViewport.addMissingEdge(buf, x1, y0, z1, x1, y1, z1, 0F, 1F, 0F);
    }

    /**
     * Both ends get the same semi-transparent red, alpha 220 of 255, and the same normal, since
     * the pair forms one line segment.
     */
    private static void addMissingEdge(final BufferBuilder buf, final float x0, final float y0, final float z0, final float x1, final float y1, final float z1, final float nx, final float ny, final float nz) {
        buf.addVertex(x0, y0, z0).setColor(255, 40, 40, 220).setNormal(nx, ny, nz);
        buf.addVertex(x1, y1, z1).setColor(255, 40, 40, 220).setNormal(nx, ny, nz);
    }

    // Lets the model gather its data from the preview level, with the data marked
    // as virtual; falls back to the given data if that fails.
    private static ModelData gatherModelData(final BakedModel model, final StructurePreviewLevel previewLevel, final BlockPos pos, final BlockState state, final ModelData modelData) {
        try {
            // The incoming data is passed through VirtualRenderFlag.markVirtual before the model
            // sees it; any exception returns the incoming data unchanged, so one failing model
            // does not stop the bake.
            return model.getModelData(previewLevel, pos, state, VirtualRenderFlag.markVirtual(modelData));
        } catch (final Exception e) {
            SableCleanupTools.LOGGER.warn("[sablecleanup] gatherModelData failed for {}", state, e);
            return modelData;
        }
    }

    /**
     * Any exception from the block entity is logged and treated as having no model data.
     */
    private static ModelData safeGetModelData(final BlockEntity blockEntity) {
        try {
            return blockEntity.getModelData();
        } catch (final Exception e) {
            SableCleanupTools.LOGGER.warn("[sablecleanup] getModelData failed for {}", blockEntity.getType(), e);
            return ModelData.EMPTY;
        }
    }

    // A block entity renderer that throws is logged and skipped instead of
    // aborting the whole bake.
    private static void renderBlockEntity(final BlockEntityRenderer<BlockEntity> renderer, final BlockEntity blockEntity, final PoseStack poseStack, final MultiBufferSource bufferSource) {
        try {
            // Partial tick 0 and full-bright light match the static bake, which runs once, so
            // nothing here animates per frame.
            renderer.render(blockEntity, 0F, poseStack, bufferSource, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        } catch (final Exception e) {
            SableCleanupTools.LOGGER.warn("[sablecleanup] block entity render failed for {}", blockEntity.getType(), e);
        }
    }

    // Camera controls.
    public void rotate(final float deltaYaw, final float deltaPitch) {
        this.yaw += deltaYaw;
        // Clamped to [-89, 89] so the camera cannot pass straight over or under the center.
        this.pitch = Math.max(-89F, Math.min(89F, this.pitch + deltaPitch));
    }

    public void pan(final float deltaX, final float deltaY, final int viewportHeight) {
        // World units per pixel at the focus distance with the 60° vertical field of view: visible
        // height is 2·radius·tan(30°), divided by the pixel height. With radius 9 and 540 pixels
        // that is about 0.0192 per pixel, so panning speed follows zoom.
        final float worldPerPixel = (float) (2D * this.radius * Math.tan(Math.toRadians(30D))) / viewportHeight;
        this.panX += deltaX * worldPerPixel;
        // Screen y grows downward while view y grows upward, hence the subtraction.
        this.panY -= deltaY * worldPerPixel;
    }

    public void zoom(final float amount) {
        // Each unit of amount shrinks the distance by 10% and negative amounts grow it; from 9,
        // amount 1 gives 8.1. The result is then clamped to 0.15–6 times baseRadius, 1.35 to 54
        // for a baseRadius of 9.
        this.radius *= (float) Math.pow(0.9D, amount);
        this.radius = Math.max(this.baseRadius * 0.15F, Math.min(this.baseRadius * 6F, this.radius));
    }

    public boolean hasMesh() {
        return !this.meshes.isEmpty();
    }

    public void render(final int x, final int y, final int width, final int height) {
        // Without block meshes nothing is drawn, outline boxes included.
        if (this.meshes.isEmpty()) return;
        final Minecraft minecraft = Minecraft.getInstance();
        final double guiScale = minecraft.getWindow().getGuiScale();
        final int fbWidth = minecraft.getWindow().getWidth();
        final int fbHeight = minecraft.getWindow().getHeight();

        // Arguments are in GUI units; scaling by the GUI scale and flipping y converts them to
        // framebuffer pixels with a bottom-left origin. With scale 2, framebuffer height 1080, y
        // 100 and height 200, viewportY is 1080 − 600 = 480.
        final int viewportX = (int) (x * guiScale);
        final int viewportY = fbHeight - (int) ((y + height) * guiScale);
        final int viewportWidth = (int) (width * guiScale);
        final int viewportHeight = (int) (height * guiScale);

        // The far plane grows with camera distance so the structure stays inside it; the aspect
        // uses GUI width and height, which have the same ratio as the pixel viewport.
        final Matrix4f projection = new Matrix4f().perspective(
                (float) Math.toRadians(60D),
                (float) width / height,
                0.05F,
                this.radius * 4F + 10F
        );
        // Applied to vertices in reverse order: yaw about Y first, then pitch about X, then the
        // pan offset and the push back by radius, so the camera orbits the structure center at
        // distance radius.
        final Matrix4f modelView = new Matrix4f()
                .translate(this.panX, this.panY, -this.radius)
                .rotateX((float) -Math.toRadians(this.pitch))
                .rotateY((float) -Math.toRadians(this.yaw));

        RenderSystem.viewport(viewportX, viewportY, viewportWidth, viewportHeight);
        RenderSystem.enableDepthTest();
        // Only depth is cleared, so the blocks are not hidden by depth already in the buffer while
        // the colour behind the viewport stays visible.
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, false);

        // Block models want 3D lighting and the light/overlay lookup textures,
        // so set those up for the duration of this draw.
        Lighting.setupLevel();
        minecraft.gameRenderer.lightTexture().turnOnLightLayer();
        minecraft.gameRenderer.overlayTexture().setupOverlayColor();

        for (var entry : this.meshes.entrySet()) {
            final var layer = entry.getKey();
            // setupRenderState installs the layer's shader, so the shader is read after it; a null
            // shader skips the draw but the state is still cleared.
            layer.setupRenderState();
            final ShaderInstance shader = RenderSystem.getShader();
            if (shader != null) {
                entry.getValue().bind();
                entry.getValue().drawWithShader(modelView, projection, shader);
                VertexBuffer.unbind();
            }
            layer.clearRenderState();
        }

        // Undoes the overlay and light layer set up before the block draws.
        minecraft.gameRenderer.overlayTexture().teardownOverlayColor();
        minecraft.gameRenderer.lightTexture().turnOffLightLayer();

        // Red outline boxes for missing blocks, drawn after the block meshes.
        if (this.missingBoxMesh != null) {
            final var linesType = RenderType.lines();
            linesType.setupRenderState();
            final ShaderInstance linesShader = RenderSystem.getShader();
            if (linesShader != null) {
                this.missingBoxMesh.bind();
                this.missingBoxMesh.drawWithShader(modelView, projection, linesShader);
                VertexBuffer.unbind();
            }
            linesType.clearRenderState();
        }

        // Replaces the level lighting set up above with the item-style 3D lighting.
        Lighting.setupFor3DItems();

        // Depth test off and the full-window viewport restored, so later drawing is not confined
        // to this rectangle.
        RenderSystem.disableDepthTest();
        RenderSystem.viewport(0, 0, fbWidth, fbHeight);
    }

    @Override
    public void close() {
        // Can be called repeatedly: the map is emptied and the outline field nulled, so a second
        // call finds nothing to close; bake calls it first.
        for (var buffer : this.meshes.values()) {
            buffer.close();
        }
        this.meshes.clear();
        if (this.missingBoxMesh != null) {
            this.missingBoxMesh.close();
            this.missingBoxMesh = null;
        }
    }
}
