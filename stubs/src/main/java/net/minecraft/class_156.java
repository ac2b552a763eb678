// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** Util. */
public class class_156 {
    /** getMeasuringTimeNano */
    public static long method_648() { return System.nanoTime(); }
    /** getMainWorkerExecutor */
    public static java.util.concurrent.Executor method_18349() { return java.util.concurrent.ForkJoinPool.commonPool(); }
}
