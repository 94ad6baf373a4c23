/*
 * Turns a Blockbench model's JSON into a Mesh. load indexes elements and groups by uuid and treats
 * each top-level outliner node as one bone. visit recurses through nested groups, composing their
 * rotation matrices, until bake turns each cube into four vertices per textured face. Positions
 * are made relative to the bone group's origin, divided by 16 and Y-flipped into model-part space;
 * UVs are divided by the texture resolution. Unknown or missing bones, duplicate cubes and
 * non-cube elements make load throw, and OutfitClient catches that.
 */
package com.bratebex.fatekaleidliner.assassinoutfit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * 把 Blockbench 模型中的方块烘焙为按玩家部位分组的四边形顶点。
 */
public final class OutfitGeometry {
    /**
     * Position in block units relative to the bone pivot, UV in the 0 to 1 range and a unit
     * normal; the y of both position and normal is negated.
     */
    public record Vertex(float x, float y, float z, float u, float v, float nx, float ny, float nz) {}

    /**
     * vertices come in groups of four per textured face; cubes counts the distinct cubes baked
     * into this bone.
     */
    public record Bone(String name, List<Vertex> vertices, int cubes) {}

    /**
     * cubes is the total over all bones, since every cube id may appear only once.
     */
    public record Mesh(List<Bone> bones, int cubes) {}

    private OutfitGeometry() {}

    public static Mesh load(Reader reader) {
        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
        Map<String, JsonObject> elements = index(root.getAsJsonArray("elements"));
        Map<String, JsonObject> groups = index(root.getAsJsonArray("groups"));
        // The resolution fields are required; if they are absent, the chained calls throw.
        float width = root.getAsJsonObject("resolution").get("width").getAsFloat();
        float height = root.getAsJsonObject("resolution").get("height").getAsFloat();
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("服饰贴图尺寸无效");
        }

        List<Bone> bones = new ArrayList<>();
        Set<String> usedCubes = new HashSet<>();
        // Each top-level outliner entry becomes one bone, so the check below needs exactly six of
        // them.
        for (JsonElement element : root.getAsJsonArray("outliner")) {
            JsonObject node = element.getAsJsonObject();
            JsonObject group = resolve(node, groups);
            // Keeps the text before the first full-width or ASCII vertical bar, so
            // "left_arm｜sleeve" binds to left_arm.
            String name = group.get("name").getAsString().split("[｜|]", 2)[0];
            if (!Set.of("head", "body", "left_arm", "right_arm", "left_leg", "right_leg").contains(name)) {
                throw new IllegalArgumentException("无法绑定的服饰骨骼：" + name);
            }
            // The bone group's origin becomes the pivot; every vertex in the bone is shifted by
            // it, so the group origin lands on the model part's pivot.
            Vector3f pivot = vector(group, "origin");
            List<Vertex> vertices = new ArrayList<>();
            // The set is shared across bones, so the bone's cube count is the growth of the set
            // during this visit.
            int before = usedCubes.size();
            // visit receives the top node itself, so the bone group's own rotation is applied on
            // top of the identity matrix.
            visit(node, new Matrix4f(), pivot, elements, groups, vertices, usedCubes, width, height);
            bones.add(new Bone(name, List.copyOf(vertices), usedCubes.size() - before));
        }
        // Six bones with six distinct names means each player part appears exactly once.
        if (bones.size() != 6 || bones.stream().map(Bone::name).distinct().count() != 6) {
            throw new IllegalArgumentException("服饰必须有六个玩家部位");
        }
        return new Mesh(List.copyOf(bones), usedCubes.size());
    }

    /**
     * A missing array gives an empty map; if two entries share a uuid, the later one wins.
     */
    private static Map<String, JsonObject> index(JsonArray array) {
        Map<String, JsonObject> result = new HashMap<>();
        if (array == null) {
            return result;
        }
        for (JsonElement element : array) {
            JsonObject value = element.getAsJsonObject();
            result.put(value.get("uuid").getAsString(), value);
        }
        return result;
    }

    /**
     * Outliner nodes either carry the group inline, detected by a name key, or reference a group
     * by uuid, which must exist.
     */
    private static JsonObject resolve(JsonObject node, Map<String, JsonObject> groups) {
        return node.has("name") ? node : Objects.requireNonNull(groups.get(node.get("uuid").getAsString()));
    }

    /**
     * A missing key gives a zero vector, so a missing origin or rotation leaves the transform
     * unchanged.
     */
    private static Vector3f vector(JsonObject object, String key) {
        if (!object.has(key)) {
            return new Vector3f();
        }
        JsonArray values = object.getAsJsonArray(key);
        return new Vector3f(values.get(0).getAsFloat(), values.get(1).getAsFloat(), values.get(2).getAsFloat());
    }

    /**
     * Either flag set to false excludes the object; a hidden group drops all of its children.
     */
    private static boolean hidden(JsonObject object) {
        return object.has("export") && !object.get("export").getAsBoolean()
                || object.has("visibility") && !object.get("visibility").getAsBoolean();
    }

    /**
     * Rotates about the origin: move to the origin, rotate, move back. Degrees become radians by
     * multiplying by π/180, so 90 gives about 1.5708. Because JOML post-multiplies, a point is
     * rotated about X first, then Y, then Z.
     */
    private static Matrix4f transform(Matrix4f parent, JsonObject object) {
        Vector3f origin = vector(object, "origin");
        Vector3f rotation = vector(object, "rotation").mul(0.017453292f);
        return new Matrix4f(parent)
                .translate(origin)
                .rotateZ(rotation.z)
                .rotateY(rotation.y)
                .rotateX(rotation.x)
                .translate(-origin.x, -origin.y, -origin.z);
    }

    private static void visit(JsonElement reference, Matrix4f parent, Vector3f pivot,
                              Map<String, JsonObject> elements, Map<String, JsonObject> groups,
                              List<Vertex> out, Set<String> usedCubes, float width, float height) {
        if (reference.isJsonPrimitive()) {
            String id = reference.getAsString();
            JsonObject cube = Objects.requireNonNull(elements.get(id), "服饰方块引用不存在");
            // Hidden cubes return before being recorded, so they add no cubes to the count and
            // never trigger the duplicate check.
            if (hidden(cube)) {
                return;
            }
            // A cube referenced twice, even from two different bones, throws.
            if (!usedCubes.add(id)) {
                throw new IllegalArgumentException("重复服饰方块：" + id);
            }
            if (!cube.get("type").getAsString().equals("cube")) {
                throw new IllegalArgumentException("不支持的服饰元素");
            }
            // The cube's own rotation is composed on top of all enclosing group matrices.
            bake(cube, transform(parent, cube), pivot, out, width, height);
        } else {
            JsonObject node = reference.getAsJsonObject();
            JsonObject group = resolve(node, groups);
            if (hidden(group)) {
                return;
            }
            Matrix4f matrix = transform(parent, group);
            // Children are read from the outliner node, not from the resolved group; a node
            // without a children array throws here.
            for (JsonElement child : node.getAsJsonArray("children")) {
                visit(child, matrix, pivot, elements, groups, out, usedCubes, width, height);
            }
        }
    }

    private static void bake(JsonObject cube, Matrix4f transform, Vector3f pivot, List<Vertex> out,
                             float width, float height) {
        Vector3f from = vector(cube, "from");
        Vector3f to = vector(cube, "to");
        // Inflate grows the cube on every side: a cube spanning 0 to 4 with inflate 0.25 bakes as
        // -0.25 to 4.25.
        float inflate = cube.has("inflate") ? cube.get("inflate").getAsFloat() : 0f;
        from.sub(inflate, inflate, inflate);
        to.add(inflate, inflate, inflate);

        float minX = from.x;
        float minY = from.y;
        float minZ = from.z;
        float maxX = to.x;
        float maxY = to.y;
        float maxZ = to.z;
        // For each face, the corners run top-left, top-right, bottom-right, bottom-left, matching
        // the UV corner order built below; side faces start at maxY.
        Map<String, float[][]> faces = Map.of(
                "north", new float[][] {{maxX, maxY, minZ}, {minX, maxY, minZ}, {minX, minY, minZ}, {maxX, minY, minZ}},
                "south", new float[][] {{minX, maxY, maxZ}, {maxX, maxY, maxZ}, {maxX, minY, maxZ}, {minX, minY, maxZ}},
                "east", new float[][] {{maxX, maxY, maxZ}, {maxX, maxY, minZ}, {maxX, minY, minZ}, {maxX, minY, maxZ}},
                "west", new float[][] {{minX, maxY, minZ}, {minX, maxY, maxZ}, {minX, minY, maxZ}, {minX, minY, minZ}},
                "up", new float[][] {{minX, maxY, minZ}, {maxX, maxY, minZ}, {maxX, maxY, maxZ}, {minX, maxY, maxZ}},
                "down", new float[][] {{minX, minY, maxZ}, {maxX, minY, maxZ}, {maxX, minY, minZ}, {minX, minY, minZ}});
        Map<String, Vector3f> normals = Map.of(
                "north", new Vector3f(0, 0, -1), "south", new Vector3f(0, 0, 1),
                "east", new Vector3f(1, 0, 0), "west", new Vector3f(-1, 0, 0),
                "up", new Vector3f(0, 1, 0), "down", new Vector3f(0, -1, 0));

        JsonObject faceData = cube.getAsJsonObject("faces");
        for (Map.Entry<String, JsonElement> entry : faceData.entrySet()) {
            JsonObject face = entry.getValue().getAsJsonObject();
            // Faces with no texture, or a null texture, produce no vertices.
            if (!face.has("texture") || face.get("texture").isJsonNull()) {
                continue;
            }
            JsonArray rawUv = face.getAsJsonArray("uv");
            // Pixel UVs become fractions: u = 8 on a 64-wide texture gives 0.125.
            float u1 = rawUv.get(0).getAsFloat() / width;
            float v1 = rawUv.get(1).getAsFloat() / height;
            float u2 = rawUv.get(2).getAsFloat() / width;
            float v2 = rawUv.get(3).getAsFloat() / height;
            float[][] sourceUv = {{u1, v1}, {u2, v1}, {u2, v2}, {u1, v2}};
            // Converts the face rotation to quarter turns; floorMod maps -90 to 3 and 270 to 3.
            int quarterTurns = face.has("rotation") ? Math.floorMod(face.get("rotation").getAsInt() / 90, 4) : 0;
            Vector3f normal = new Vector3f(normals.get(entry.getKey()));
            // transformDirection ignores translation, so only the group and cube rotations turn
            // the normal.
            transform.transformDirection(normal).normalize();
            for (int i = 0; i < 4; i++) {
                float[] source = faces.get(entry.getKey())[i];
                // With one quarter turn, corner 0 takes sourceUv[3], which is (u1, v2), and corner
                // 1 takes sourceUv[0], rotating the texture by one corner.
                float[] uv = sourceUv[(i + 4 - quarterTurns) % 4];
                // The pivot is subtracted in pixel units, before the division by 16.
                Vector3f position = transform.transformPosition(new Vector3f(source)).sub(pivot);
                // Dividing by 16 turns pixels into block units; Y is negated because model-part
                // space points Y downward.
                out.add(new Vertex(position.x / 16f, -position.y / 16f, position.z / 16f,
                        uv[0], uv[1], normal.x, -normal.y, normal.z));
            }
        }
    }
}
