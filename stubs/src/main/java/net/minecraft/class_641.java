// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** ServerList: the saved servers, in order. */
public class class_641 {
    /**
     * Kept in memory only, hidden entries included, unlike Minecraft's saved list with hidden
     * servers held apart.
     */
    private final java.util.List<class_642> servers = new java.util.ArrayList<>();
    /** get(address): the entry with this address, or null */
    public class_642 method_44295(String address) { for (class_642 s : servers) if (s.field_3761.equals(address)) return s; return null; }
    /** remove */
    public void method_2983(class_642 info) { servers.remove(info); }
    /** size / get(index) */
    public int method_2984() { return servers.size(); }
    /** add(info, hidden) */
    public void method_2988(class_642 info, boolean hidden) { servers.add(info); }
    /** swapEntries */
    public void method_2985(int a, int b) { java.util.Collections.swap(servers, a, b); }
    /** saveFile: nothing is written */
    public void method_2987() { }
}
