// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** SimpleInventory: a fixed number of stacks (a container's or the crafting grid's). */
public class class_1277 implements class_1263 {
    private final class_1799[] stacks;
    public class_1277(int size) { stacks = new class_1799[size]; java.util.Arrays.fill(stacks, class_1799.field_8037); }
    @Override public class_1799 method_5438(int slot) { return slot >= 0 && slot < stacks.length ? stacks[slot] : class_1799.field_8037; }
    @Override public void method_5447(int slot, class_1799 stack) { stacks[slot] = stack; }
}
