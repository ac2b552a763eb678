package com.gmail.minecraftandmoar;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Client-side room-acoustics state, shared through volatile fields.
 */
@Environment(EnvType.CLIENT)
public final class ClientAcoustics {

    private ClientAcoustics() {}

    /** Whether the player is currently indoors. */
    public static volatile boolean IS_INDOORS = false;
    /**
     * Volatile so other threads see writes without locking; starts at 1.
     */
    public static volatile float ROOM_SIZE = 1f;
}
