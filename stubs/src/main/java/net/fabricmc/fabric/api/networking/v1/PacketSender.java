// Stand-in for the host (Fabric API): only the members this mod calls.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_8710;

public interface PacketSender { void sendPacket(class_8710 payload); }
