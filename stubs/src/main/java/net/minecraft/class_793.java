// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import org.joml.Vector3f;

/** JsonUnbakedModel: a block/item model JSON; its "elements" are the geometry (null without). */
public class class_793 {
    private final class_10820 geometry;
    private class_793(class_10820 geometry) { this.geometry = geometry; }

    /** deserialize */
    public static class_793 method_3437(Reader reader) {
        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
        // Only "elements" is read here; "parent", "textures" and "display", which Minecraft's
        // model loading honours, are ignored.
        JsonArray elements = json.has("elements") ? json.getAsJsonArray("elements") : null;
        return new class_793(elements == null ? null : new Elements(elements));
    }

    /** geometry */
    public class_10820 comp_3739() { return geometry; }

    /** Cuboid elements: one quad per listed face, positions in blocks (1/16 of the JSON's units), no element rotation. */
    private record Elements(JsonArray elements) implements class_10820 {
        private static final String[] FACES = {"down", "up", "north", "south", "west", "east"};

        @Override
        public class_10817 bake(class_10419 textures, class_7775 baker, class_3665 settings, class_10813 model) {
            List<class_777> quads = new ArrayList<>();
            for (JsonElement e : elements) {
                JsonObject el = e.getAsJsonObject();
                float[] a = vec(el.getAsJsonArray("from")), b = vec(el.getAsJsonArray("to"));
                JsonObject faces = el.has("faces") ? el.getAsJsonObject("faces") : new JsonObject();
                for (int f = 0; f < 6; f++) {
                    if (!faces.has(FACES[f])) continue;
                    JsonObject face = faces.getAsJsonObject(FACES[f]);
                    class_4730 material = face.has("texture") ? textures.material(face.get("texture").getAsString()) : null;
                    class_1058 sprite = new class_1058(material);
                    // Without a "uv", this stub maps the full 0 to 16 square, whereas Minecraft
                    // derives the face's default UV from the element's from and to.
                    float[] uv = face.has("uv") ? vec(face.getAsJsonArray("uv")) : new float[] {0, 0, 16, 16};
                    Vector3f[] p = corners(f, a, b);
                    // Face "rotation" is not applied and the light emission is always 0, whereas
                    // Minecraft rotates the UVs and reads the element's light_emission.
                    quads.add(new class_777(p[0], p[1], p[2], p[3],
                            uv(sprite, uv[0], uv[1]), uv(sprite, uv[0], uv[3]), uv(sprite, uv[2], uv[3]), uv(sprite, uv[2], uv[1]),
                            face.has("tintindex") ? face.get("tintindex").getAsInt() : -1,
                            class_2350.values()[f], sprite, !el.has("shade") || el.get("shade").getAsBoolean(), 0));
                }
            }
            return new class_10817(quads);
        }

        private static long uv(class_1058 sprite, float u, float v) { return class_5611.method_76640(sprite.method_4580(u / 16f), sprite.method_4570(v / 16f)); }

        private static float[] vec(JsonArray arr) {
            float[] out = new float[arr.size()];
            for (int i = 0; i < out.length; i++) out[i] = arr.get(i).getAsFloat();
            return out;
        }

        /** The face's corners, counter-clockwise seen from outside, starting top left. */
        private static Vector3f[] corners(int face, float[] a, float[] b) {
            float x0 = a[0] / 16, y0 = a[1] / 16, z0 = a[2] / 16, x1 = b[0] / 16, y1 = b[1] / 16, z1 = b[2] / 16;
            float[][] c = switch (face) {
                case 0 -> new float[][] {{x0, y0, z1}, {x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}};
                case 1 -> new float[][] {{x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}};
                case 2 -> new float[][] {{x1, y1, z0}, {x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}};
                case 3 -> new float[][] {{x0, y1, z1}, {x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}};
                case 4 -> new float[][] {{x0, y1, z0}, {x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}};
                default -> new float[][] {{x1, y1, z1}, {x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}};
            };
            Vector3f[] out = new Vector3f[4];
            for (int i = 0; i < 4; i++) out[i] = new Vector3f(c[i][0], c[i][1], c[i][2]);
            return out;
        }
    }
}

