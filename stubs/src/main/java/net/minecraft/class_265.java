// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** VoxelShape */
public class class_265 {
    private final java.util.List<class_238> boxes;
    public class_265(java.util.List<class_238> boxes) { this.boxes = boxes; }
    /** getBoundingBoxes */
    public java.util.List<class_238> method_1090() { return boxes; }
    /** raycast(start, end, pos): the nearest entry into a box (offset by pos), or null on a miss */
    public class_3965 method_1092(class_243 start, class_243 end, class_2338 pos) {
        class_3965 best = null; double bestD = Double.MAX_VALUE;
        for (class_238 b : boxes) {
            class_238 box = b.method_1012(pos.method_10263(), pos.method_10264(), pos.method_10260());
            java.util.Optional<class_243> p = box.method_992(start, end);
            if (p.isEmpty() || p.get().method_1025(start) >= bestD) continue;
            class_243 h = p.get(); bestD = h.method_1025(start);
            double e = 1e-7;
            class_2350 side = Math.abs(h.field_1352 - box.field_1323) < e ? class_2350.field_11039 : Math.abs(h.field_1352 - box.field_1320) < e ? class_2350.field_11034
                    : Math.abs(h.field_1351 - box.field_1322) < e ? class_2350.field_11033 : Math.abs(h.field_1351 - box.field_1325) < e ? class_2350.field_11036
                    : Math.abs(h.field_1350 - box.field_1321) < e ? class_2350.field_11043 : class_2350.field_11035;
            best = new class_3965(h, side, pos, box.method_1006(start));
        }
        return best;
    }

}

