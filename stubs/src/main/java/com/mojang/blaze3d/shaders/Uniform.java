// Plain stand-in for Minecraft's shader Uniform (written from the mod's calls alone).
package com.mojang.blaze3d.shaders;

import java.nio.FloatBuffer;

import org.joml.Matrix4f;

/** A named shader input holding its float values. */
public class Uniform {
    private final String name;
    private final float[] values;

    public Uniform(String name, int count) {
        this.name = name;
        this.values = new float[count];
    }

    public void set(float value) {
        values[0] = value;
    }

    public void set(float first, float second) {
        values[0] = first;
        values[1] = second;
    }

    public void set(float[] source) {
        System.arraycopy(source, 0, values, 0, Math.min(source.length, values.length));
    }

    public void set(Matrix4f matrix) {
        if (values.length < 16) {
            throw new IllegalArgumentException("Uniform " + name + " holds " + values.length + " values, not a matrix");
        }
        matrix.get(values);
    }

    public FloatBuffer getFloatBuffer() {
        return FloatBuffer.wrap(values).asReadOnlyBuffer();
    }
}
