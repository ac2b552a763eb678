/*
 * Adds extra collision boxes from EFTModMain.COLLISIONS to two collision queries made inside
 * class_1297. Each redirect wraps a class_1937 call and appends a class_265 built by
 * class_259.method_1078 for every stored box where box.method_994(aabb) is true. Keys of the map
 * are ignored; only its lists of boxes are read. When the map is empty, both redirects return the
 * original result without copying.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.EFTModMain;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_259;
import net.minecraft.class_265;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Environment(EnvType.CLIENT)
@Mixin(class_1297.class)
public class TarkCollisionMixin {

    @Redirect(
            method = "method_17835",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_1937;method_20743(Lnet/minecraft/class_1297;Lnet/minecraft/class_238;)Ljava/util/List;"
            )
    )
    private List<class_265> tarkov$injectCollisionShapes(class_1937 instance, class_1297 entity, class_238 aabb) {
        // The original query still runs first, so its shapes lead the result and extra boxes
        // follow.
        List<class_265> original = instance.method_20743(entity, aabb);
        if (EFTModMain.COLLISIONS.isEmpty()) return original;

        // The result is copied into a fresh ArrayList so appending never touches the list the
        // query returned.
        List<class_265> modified = new ArrayList<>(original);
        // Every box in every list is tested on each call, so cost grows with the total stored; a
        // box present in two lists is appended twice.
        for (List<class_238> list : EFTModMain.COLLISIONS.values()) {
            for (class_238 box : list) {
                if (box.method_994(aabb)) {
                    modified.add(class_259.method_1078(box));
                }
            }
        }
        return modified;
    }

    @Redirect(
            method = "method_59920",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_1937;method_20812(Lnet/minecraft/class_1297;Lnet/minecraft/class_238;)Ljava/lang/Iterable;"
            )
    )
    private static Iterable<class_265> eft$injectBlockShapes(class_1937 instance, class_1297 entity, class_238 aabb) {
        // This query returns an Iterable, so it is drained into a list before boxes are appended;
        // the handler is static because the redirected call sits in a static method.
        Iterable<class_265> original = instance.method_20812(entity, aabb);
        if (EFTModMain.COLLISIONS.isEmpty()) return original;

        List<class_265> modified = new ArrayList<>();
        // The original is iterated once here; the returned list can then be walked any number of
        // times.
        for (class_265 shape : original) {
            modified.add(shape);
        }

        for (List<class_238> list : EFTModMain.COLLISIONS.values()) {
            for (class_238 box : list) {
                if (box.method_994(aabb)) {
                    modified.add(class_259.method_1078(box));
                }
            }
        }
        return modified;
    }
}
