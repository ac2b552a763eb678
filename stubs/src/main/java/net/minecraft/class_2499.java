// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** NbtList: its elements are kept as in class_2487 (Java values, class_2487, class_2499). */
public class class_2499 extends java.util.ArrayList<Object> implements class_2520 {
}
