// Stand-in for the host (Minecraft client): only the members this mod calls.
package com.mojang.blaze3d.platform;

public enum DestFactor { ZERO, ONE, SRC_COLOR, ONE_MINUS_SRC_COLOR, SRC_ALPHA, ONE_MINUS_SRC_ALPHA, DST_ALPHA, ONE_MINUS_DST_ALPHA, DST_COLOR, ONE_MINUS_DST_COLOR }
