// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** ServerAddress: host and port (25565 when none is given). */
public record class_639(String host, int port) {
    /** parse */
    public static class_639 method_2950(String address) {
        int i = address.lastIndexOf(':');
        // A bad port falls back to 25565, whereas Minecraft rejects the address.
        if (i > 0 && address.indexOf(':') == i) { try { return new class_639(address.substring(0, i), Integer.parseInt(address.substring(i + 1))); } catch (NumberFormatException e) { } }
        return new class_639(address, 25565);
    }
    @Override public String toString() { return host + ":" + port; }
}
