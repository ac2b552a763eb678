// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/**
 * Never moves: shrinking speed is always 0 and the lerp target is the size.
 */
public class class_2784 {
    /** a still border of size 59999968 centred on 0, 0 */ public double size = 59999968, centerX, centerZ; public int warningBlocks = 5, warningTime = 15;
    /** getDistanceInsideBorder(entity) */ public double method_11979(class_1297 e) { double h = size / 2; return Math.min(Math.min(e.method_23317() - (centerX - h), centerX + h - e.method_23317()), Math.min(e.method_23321() - (centerZ - h), centerZ + h - e.method_23321())); }
    /** getShrinkingSpeed */ public double method_11974() { return 0; }
    /** getWarningTime */ public int method_11956() { return warningTime; }
    /** getSize / getSizeLerpTarget */ public double method_11954() { return size; }
    public double method_11965() { return size; }
    /** getWarningBlocks */ public int method_11972() { return warningBlocks; }
}
