// Stand-in for the host (Minecraft client): only the members this mod calls.
package com.mojang.blaze3d.textures;

public enum FilterMode { NEAREST, LINEAR }
