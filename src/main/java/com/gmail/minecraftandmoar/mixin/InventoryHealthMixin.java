/*
 * Draws a client-side health overlay on the class_490 screen after its method_2389 has run. When
 * the mouse is over the player-model background, it draws a small scaled box for each limb with
 * its name, an HP bar, HP text and status icons, then the summed HP below the model. Limb name
 * strings are the keys that tie together the position table, the maximum-HP switch, the LimbData
 * index and the icon flags. While a stack is held and a box is hovered, the box is highlighted and
 * the limb is published through EFTModMain's static fields. Every transform is pushed and popped,
 * so the scaling never reaches later rendering.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.EFTModMain;
import com.gmail.minecraftandmoar.gui.LimbData;
import com.gmail.minecraftandmoar.gui.SlotRegion;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_490;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(net.fabricmc.api.EnvType.CLIENT)
@Mixin(class_490.class)
public class InventoryHealthMixin {

    /**
     * Sum of the seven per-limb maxima from getMaxHP: 35+85+70+60+60+65+65 = 440. It only appears
     * as the denominator of the total, so it must change along with them.
     */
    @Unique
    private static final int MAX_HP = 440;
    /**
     * Box positions in the 0.35-scaled space anchored at the screen's x+86, y+20. Keys must match
     * the strings in getMaxHP, getHP and getLimbId exactly. Map.of gives no fixed iteration order,
     * so the draw order of the boxes is unspecified, and so is which box sets hoveredLimb if two
     * overlapping boxes are both highlighted.
     */
    @Unique
    private static final Map<String, SlotRegion> limbSlots = Map.of(
            "Head", new SlotRegion(-67, -10, 60, 23, 0, 0),
            "Thorax", new SlotRegion(-131, 34, 60, 23 , 16, 0),
            "Stomach", new SlotRegion(-131, 74, 60, 23, 16, 0),
            "Right Arm", new SlotRegion(-195, 64, 60, 23, 32, 0),
            "Left Arm", new SlotRegion(-67, 64, 60, 23, 48, 0),
            "Right Leg", new SlotRegion(-171, 114, 60, 23, 64, 0),
            "Left Leg", new SlotRegion(-91, 114, 60, 23, 80, 0)
    );
    /**
     * Unknown names give -1, which drawLimbBox shows as an empty bar because it only divides when
     * max is positive.
     */
    @Unique
    private static int getMaxHP(String limbName) {
        return switch (limbName) {
            case "Head" -> 35;
            case "Thorax" -> 85;
            case "Stomach" -> 70;
            case "Left Arm", "Right Arm" -> 60;
            case "Left Leg", "Right Leg" -> 65;
            default -> -1;
        };
    }
    /**
     * Textures in the eftmod namespace, looked up by drawLimbBox, one for each active status flag.
     */
    @Unique
    private static final Map<String, class_2960> statusIcons = Map.of(
            "bleeding", class_2960.method_60655("eftmod", "textures/gui/icons/bleeding.png"),
            "heavy_bleed", class_2960.method_60655("eftmod", "textures/gui/icons/heavy_bleed.png"),
            "fracture", class_2960.method_60655("eftmod", "textures/gui/icons/fracture.png")
    );

    /**
     * Runs at the end of the screen's own method_2389, so the boxes are drawn over what that
     * method rendered. Hover is tested with inclusive bounds on the 51x72 model background.
     * Outside it nothing is drawn, and hoveringLimb stays false.
     */
    @Inject(method = "method_2389", at = @At("TAIL"))
    private void drawLimbBoxesInFrontOfEntity(class_332 context, float tickDelta, int mouseX, int mouseY, CallbackInfo ci) {
        int baseX = ((HandledScreenAccessor) this).getX() + 86;
        int baseY = ((HandledScreenAccessor) this).getY() + 20;
        float scale = 0.35f;
        int entityBgX = ((HandledScreenAccessor) this).getX() + 25;
        int entityBgY = ((HandledScreenAccessor) this).getY() + 7;
        int entityBgW = 51;
        int entityBgH = 72;
        final boolean hoveringEntity = mouseX >= entityBgX && mouseX <= entityBgX + entityBgW &&
                mouseY >= entityBgY && mouseY <= entityBgY + entityBgH;
        // Cleared on every pass, so only a box highlighted in this pass leaves it set.
        EFTModMain.hoveringLimb = false;
        if (hoveringEntity) {
            int totalHP = 0;
            for (Map.Entry<String, SlotRegion> entry : limbSlots.entrySet()) {
                String limb = entry.getKey();
                SlotRegion slot = entry.getValue();
                int drawX = slot.offsetX();
                int drawY = slot.offsetY();
                // Each limb gets its own push, translate, scale and pop, so drawX and drawY are in
                // scaled units: Head at (-67,-10) lands about 23 px left of baseX and 3.5 px above
                // baseY.
                context.method_51448().pushMatrix();
                context.method_51448().translate(baseX, baseY);
                context.method_51448().scale(scale, scale);

                int hp = getHP(limb);
                totalHP += hp;
                int maxHP = getMaxHP(limb);
                // A box is highlighted only when it is hovered and a stack is held. isHovered
                // receives the same base and scale that were applied to the matrix.
                boolean highlight = slot.isHovered(mouseX, mouseY, baseX, baseY, scale) && isDraggingItem();
                if (highlight) {
                    EFTModMain.hoveringLimb = true;
                    EFTModMain.hoveredLimb = getLimbId(limb);
                }
                drawLimbBox(context, drawX, drawY, limb, hp, maxHP, highlight);

                context.method_51448().popMatrix();
            }
            drawHP(totalHP, context, entityBgX, entityBgY, entityBgH, entityBgW);
        }
    }

    /**
     * Draws total/max centred in a strip inset 4 px from each side of the model background, at 0.6
     * scale. Local coordinates are screen offsets divided by 0.6. The strip centre sits 25.5 px
     * from entityBgX, which is 42.5 local, so localX = round(42.5 - totalW/2), for example 25 for
     * a 35-wide string. localY = 66/0.6 = 110, which is 6 px above the background's bottom.
     */
    @Unique
    private void drawHP(int totalHP, class_332 context, int entityBgX, int entityBgY, int entityBgH, int entityBgW) {
        String currentText = String.valueOf(totalHP);
        String maxText = "/" + MAX_HP;
        String combined = currentText + maxText;

        int horizontalInset = 4;
        int stripX = entityBgX + horizontalInset;
        int stripW = entityBgW - (horizontalInset * 2);
        float textScale = 0.6f;
        float invScale = 1.0f / textScale;

        context.method_51448().pushMatrix();
        context.method_51448().translate(entityBgX, entityBgY);
        context.method_51448().scale(textScale, textScale);

        int totalW = class_310.method_1551().field_1772.method_1727(combined);
        int localX = Math.round((stripX - entityBgX) * invScale + (stripW * invScale - totalW) / 2.0f);
        int localY = Math.round((entityBgH - 6) * invScale);

        final int green = 0xFF55FF55;
        final int lightGray = 0xFFAAAAAA;
        int currentW = class_310.method_1551().field_1772.method_1727(currentText);
        // The current value is drawn in green, and the "/440" suffix follows in gray at the
        // current value's measured width. Together they span the width that was used for centring.
        context.method_51433(class_310.method_1551().field_1772, currentText, localX, localY, green, false);
        context.method_51433(class_310.method_1551().field_1772, maxText, localX + currentW, localY, lightGray, false);

        context.method_51448().popMatrix();
    }

    /**
     * The index order here must agree with getLimbId. An unknown name adds -1 to the total.
     */
    @Unique
    private int getHP(String limbName) {
        return switch (limbName) {
            case "Head" -> LimbData.getLimbData(0).hp();
            case "Left Arm" -> LimbData.getLimbData(1).hp();
            case "Right Arm" -> LimbData.getLimbData(2).hp();
            case "Thorax" -> LimbData.getLimbData(3).hp();
            case "Stomach" -> LimbData.getLimbData(4).hp();
            case "Left Leg" -> LimbData.getLimbData(5).hp();
            case "Right Leg"  -> LimbData.getLimbData(6).hp();
            default -> -1;
        };
    }

    /**
     * Returns false until field_1724 is set. Otherwise returns true when the stack from
     * field_7512.method_34255() is not empty according to method_7960.
     */
    @Unique
    private boolean isDraggingItem() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return false;
        return !client.field_1724.field_7512.method_34255().method_7960();
    }

    /**
     * Coordinates are in the caller's scaled space. The box is 60x23, with a 1 px white line on
     * each edge when highlighted. Inside it are a 52x8 gray track at y+14, the fill over that
     * track, the value text centred on the bar, and the limb name at the top left.
     */
    @Unique
    private void drawLimbBox(class_332 context, int x, int y, String limb, int current, int max, boolean highlight) {
        int boxWidth = 60;
        int boxHeight = 23;
        int bgColor = highlight ? 0xCC222288 : 0xAA000000;
        context.method_25294(x, y, x + boxWidth, y + boxHeight, bgColor);
        if (highlight) {
            int outlineColor = 0xFFFFFFFF;
            context.method_25294(x, y, x + boxWidth, y + 1, outlineColor);
            context.method_25294(x, y + boxHeight - 1, x + boxWidth, y + boxHeight, outlineColor);
            context.method_25294(x, y, x + 1, y + boxHeight, outlineColor);
            context.method_25294(x + boxWidth - 1, y, x + boxWidth, y + boxHeight, outlineColor);
        }
        float percent = max > 0 ? (float) current / max : 0;
        int barColor = getBarColor(highlight, percent);
        int barX = x + 4;
        int barY = y + 14;
        int barW = boxWidth - 8;
        int barH = 8;
        context.method_25294(barX, barY, barX + barW, barY + barH, 0xFF555555);
        // The fill width is truncated: 30/60 gives 0.5 and a 26 px fill. A zero width draws no
        // coloured bar at all.
        int filledW = (int) (barW * percent);
        if (filledW > 0) {
            context.method_25294(barX, barY, barX + filledW, barY + barH, barColor);
        }
        String hpText = current + "/" + max;
        int textW = class_310.method_1551().field_1772.method_1727(hpText);
        int textX = barX + (barW - textW) / 2;
        int textY = barY + 1;
        context.method_51433(class_310.method_1551().field_1772, hpText, textX, textY, 0xFFFFFFFF, false);
        int limbTextX = x + 5;
        int limbTextY = y + 3;
        context.method_51433(class_310.method_1551().field_1772, limb, limbTextX, limbTextY, 0xFFFFFFFF, false);
        // Icons form a row 2 px below the box, each 17x15. iconX advances by 19 only after an icon
        // is drawn, so active icons sit without gaps; a fracture alone lands at x+2. A null
        // LimbData means no icons are drawn.
        LimbData limbData = LimbData.getLimbData(getLimbId(limb));
        if (limbData != null) {
            int iconX = x + 2;
            int iconY = y + boxHeight + 2;
            int iconW = 17;
            int iconH = 15;
            int spacing = 2;
            if (limbData.bleeding()) {
                context.method_70845(statusIcons.get("bleeding"), iconX, iconY, iconX + iconW, iconY + iconH, 0.0f, 1.0f, 0.0f, 1.0f);
                iconX += iconW + spacing;
            }
            if (limbData.heavyBleed()) {
                context.method_70845(statusIcons.get("heavy_bleed"), iconX, iconY, iconX + iconW, iconY + iconH, 0.0f, 1.0f, 0.0f, 1.0f);
                iconX += iconW + spacing;
            }
            if (limbData.fractured()) {
                context.method_70845(statusIcons.get("fracture"), iconX, iconY, iconX + iconW, iconY + iconH, 0.0f, 1.0f, 0.0f, 1.0f);
            }
        }
    }

    /**
     * Uses the same name-to-index mapping as getHP. Any other name gives -1, which is then what
     * hoveredLimb and LimbData receive.
     */
    @Unique
    private static int getLimbId(String limb) {
        if ("Head".equals(limb)) return 0;
        if ("Left Arm".equals(limb)) return 1;
        if ("Right Arm".equals(limb)) return 2;
        if ("Thorax".equals(limb)) return 3;
        if ("Stomach".equals(limb)) return 4;
        if ("Left Leg".equals(limb)) return 5;
        if ("Right Leg".equals(limb)) return 6;
        return -1;
    }

    /**
     * The bar is green above 0.66, orange above 0.33, red above zero and black otherwise, so
     * exactly 0.66 falls to orange. Highlighting lightens each channel by 64, capped at 255:
     * orange 0xFFA500 becomes 0xFFFFE540, and black becomes 0xFF404040.
     */
    @Unique
    private static int getBarColor(boolean highlight, float percent) {
        int barColor;
        if (percent > 0.66f) {
            barColor = 0xFF00FF00;
        } else if (percent > 0.33f) {
            barColor = 0xFFFFA500;
        } else if (percent > 0.0f) {
            barColor = 0xFFFF0000;
        } else {
            barColor = 0xFF000000;
        }
        if (highlight) {
            int r = Math.min(255, ((barColor >> 16) & 0xFF) + 64);
            int g = Math.min(255, ((barColor >> 8) & 0xFF) + 64);
            int b = Math.min(255, (barColor & 0xFF) + 64);
            barColor = 0xFF000000 | (r << 16) | (g << 8) | b;
        }
        return barColor;
    }
}
