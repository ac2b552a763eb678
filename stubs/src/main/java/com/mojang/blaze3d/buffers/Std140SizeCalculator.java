// Stand-in for the host (Minecraft client): only the members this mod calls.
package com.mojang.blaze3d.buffers;

/** Adds up a std140 layout's size. */
public class Std140SizeCalculator {
    private int size;
    public Std140SizeCalculator align(int a) { size = (size + a - 1) / a * a; return this; }
    public Std140SizeCalculator putFloat() { align(4); size += 4; return this; }
    public Std140SizeCalculator putInt() { align(4); size += 4; return this; }
    public Std140SizeCalculator putVec4() { align(16); size += 16; return this; }
    public Std140SizeCalculator putIVec4() { align(16); size += 16; return this; }
    public Std140SizeCalculator putMat4f() { align(16); size += 64; return this; }
    public int get() { return size; }
}

