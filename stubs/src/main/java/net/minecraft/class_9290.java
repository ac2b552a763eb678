// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

import java.util.List;

/** LoreComponent: its lines. */
public record class_9290(List<class_2561> comp_2400) {
}
