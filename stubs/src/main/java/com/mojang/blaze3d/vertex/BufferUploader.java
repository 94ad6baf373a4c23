// Plain stand-in for Minecraft's BufferUploader (written from the mod's calls alone).
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.ShaderInstance;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

/**
 * Sends finished meshes to the (absent) GPU. With no GL context a draw is recorded instead: the
 * vertices drawn are counted per shader program that was in use.
 */
public final class BufferUploader {
    private static final Map<Integer, Integer> VERTICES_BY_PROGRAM = new HashMap<>();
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
}
