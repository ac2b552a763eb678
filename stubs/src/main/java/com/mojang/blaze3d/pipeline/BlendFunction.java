// Stand-in for the host (Minecraft client): only the members this mod calls.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.DestFactor;
import com.mojang.blaze3d.platform.SourceFactor;

public class BlendFunction {
    public static final BlendFunction TRANSLUCENT = new BlendFunction(SourceFactor.SRC_ALPHA, DestFactor.ONE_MINUS_SRC_ALPHA);
    public static final BlendFunction TRANSLUCENT_PREMULTIPLIED_ALPHA = new BlendFunction(SourceFactor.ONE, DestFactor.ONE_MINUS_SRC_ALPHA);
    public static final BlendFunction ADDITIVE = new BlendFunction(SourceFactor.ONE, DestFactor.ONE);
    public static final BlendFunction OVERLAY = new BlendFunction(SourceFactor.SRC_ALPHA, DestFactor.ONE);
    /**
     * Holds one source and one destination factor, where the real class is a record with separate
     * color and alpha factors.
     */
    public final SourceFactor source; public final DestFactor dest;
    public BlendFunction(SourceFactor source, DestFactor dest) { this.source = source; this.dest = dest; }
}
