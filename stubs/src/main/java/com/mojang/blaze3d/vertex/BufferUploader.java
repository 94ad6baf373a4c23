// Plain stand-in for Minecraft's BufferUploader (written from the mod's calls alone).
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * Sends finished meshes to the (absent) GPU. With no GL context a draw is recorded instead: the
 * vertices drawn are counted per shader program that was in use, and the draws of the current frame
 * are kept with their program, texture, target and vertex bytes.
 */
public final class BufferUploader {
    private static final Map<Integer, Integer> VERTICES_BY_PROGRAM = new HashMap<>();
    private static final List<Draw> FRAME_DRAWS = new ArrayList<>();
    private static MeshData.DrawState lastUploaded;

    private BufferUploader() {
    }

    /** Forgets the last uploaded vertex layout, so the next draw uploads afresh. */
    public static void invalidate() {
        lastUploaded = null;
    }

    /** Draws the mesh with whatever program is in use, then releases the mesh. */
    public static void draw(MeshData mesh) {
        if (mesh.isClosed()) {
            throw new IllegalStateException("MeshData was already drawn or closed");
        }
        lastUploaded = mesh.drawState();
        int program = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        VERTICES_BY_PROGRAM.merge(program, lastUploaded.vertexCount(), Integer::sum);
        ByteBuffer bytes = mesh.vertexBuffer();
        ByteBuffer copy = ByteBuffer.allocate(bytes.remaining()).order(bytes.order());
        copy.put(bytes.duplicate()).flip();
        FRAME_DRAWS.add(new Draw(program, GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D),
                GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING), lastUploaded, copy));
        mesh.close();
    }

    /** Draws with the shader the render state chose (RenderSystem.getShader()). */
    public static void drawWithShader(MeshData mesh) {
        ShaderInstance shader = RenderSystem.getShader();
        if (shader == null) {
            draw(mesh);
            return;
        }
        shader.apply();
        try {
            draw(mesh);
        } finally {
            shader.clear();
        }
    }

    /** Vertices drawn so far while the given program was in use (0: no program). */
    public static int drawnVertices(int program) {
        return VERTICES_BY_PROGRAM.getOrDefault(program, 0);
    }

    /** Forgets the draws recorded so far: a new frame starts. */
    public static void startFrame() {
        FRAME_DRAWS.clear();
    }

    /** The draws since the frame started, in the order they were made. */
    public static List<Draw> frameDraws() {
        return List.copyOf(FRAME_DRAWS);
    }

    /**
     * One recorded draw: the program in use, the texture bound to the active unit, the framebuffer
     * drawn into and the vertices.
     */
    public record Draw(int program, int texture, int target, MeshData.DrawState state, ByteBuffer vertices) {
        /** The position of the vertex with that index, as written. */
        public Vector3f position(int vertex) {
            int at = vertex * state.format().getVertexSize() + state.format().getOffset(VertexFormatElement.POSITION);
            return new Vector3f(vertices.getFloat(at), vertices.getFloat(at + 4), vertices.getFloat(at + 8));
        }
    }
}
