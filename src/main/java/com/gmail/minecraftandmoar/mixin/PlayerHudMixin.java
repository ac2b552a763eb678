/*
 * Two injections on class_355 use PlayerLevelManager to change how entries appear. The text
 * returned by method_1918 gains a coloured "[level] " prefix and a matching colour. The list
 * returned by method_48213 is reordered by level. Both look players up by the name from
 * method_2966() of each class_640 entry.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.PlayerLevelInfo;
import com.gmail.minecraftandmoar.PlayerLevelManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_355;
import net.minecraft.class_5251;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_355.class)
public class PlayerHudMixin {
    @Inject(method = "method_1918", at = @At("RETURN"), cancellable = true)
    private void injectLevelPrefix(class_640 playerInfo, CallbackInfoReturnable<class_2561> cir) {
        String name = playerInfo.method_2966().name();
        PlayerLevelInfo info = PlayerLevelManager.get(name);

        // Entries without stored info keep the original text unchanged.
        if (info != null) {
            class_5251 color = info.color();

            class_2561 prefix = class_2561.method_43470("[" + info.level() + "] ")
                    .method_27694(style -> style.method_27703(color));

            // Both the prefix and the name take the info's colour, so the whole entry shows in one
            // colour. For example, level 12 puts "[12] " before the name.
            class_2561 originalName = cir.getReturnValue().method_27661().method_27694(style -> style.method_27703(color));

            class_2561 newName = class_2561.method_43473().method_10852(prefix).method_10852(originalName);
            cir.setReturnValue(newName);
        }
    }

    @Inject(method = "method_48213", at = @At("RETURN"), cancellable = true)
    private void injectSortByLevel(CallbackInfoReturnable<List<class_640>> cir) {
        // Sorting a new ArrayList leaves the returned list itself untouched.
        List<class_640> sorted = new ArrayList<>(cir.getReturnValue());
        // Negating the level makes comparingInt put the highest level first. List.sort is stable,
        // so equal levels keep their returned order. For example, levels 3, 7, 3 become 7, 3, 3.
        sorted.sort(Comparator.comparingInt(e -> -PlayerLevelManager.getLevel(e.method_2966().name())));
        cir.setReturnValue(sorted);
    }
}
