// Plain stand-in for Minecraft's Direction (written from the mod's calls alone).
package net.minecraft.core;

import org.joml.Vector3f;

public enum Direction {
    DOWN("down", 0, -1, 0),
    UP("up", 0, 1, 0),
    NORTH("north", 0, 0, -1),
    SOUTH("south", 0, 0, 1),
    WEST("west", -1, 0, 0),
    EAST("east", 1, 0, 0);

    private final String name;
    private final int stepX, stepY, stepZ;

    Direction(String name, int stepX, int stepY, int stepZ) {
        this.name = name;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    /** The index in declaration order (down, up, north, south, west, east). */
    public int get3DDataValue() { return ordinal(); }

    public static Direction from3DDataValue(int value) {
        Direction[] all = values();
        return all[Math.abs(value % all.length)];
    }

    public String getName() { return name; }
    public int getStepX() { return stepX; }
    public int getStepY() { return stepY; }
    public int getStepZ() { return stepZ; }

    public Vector3f step() { return new Vector3f(stepX, stepY, stepZ); }

    @Override
    public String toString() { return name; }
}
