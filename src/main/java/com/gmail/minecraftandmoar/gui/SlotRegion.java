/*
 * Slot rectangle in unscaled units, with a hover test that scales it onto the screen.
 */
package com.gmail.minecraftandmoar.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record SlotRegion(int offsetX, int offsetY, int width, int height, int u, int v)
{
    public boolean isHovered(int mx, int my, int screenX, int screenY, float scale)
    {
        int x = (int) (screenX + offsetX * scale);
        int y = (int) (screenY + offsetY * scale);
        int w = (int) (width * scale);
        int h = (int) (height * scale);
        // Edges are half-open. Example: offsetX 10 and width 20 at scale 1.5 with screenX 100
        // cover 115 to 144.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
