/*
 * Redirects the block and fluid calls in method_60904 and cancels method_60902 at its start. Where
 * StaticMapManager.getStaticLodLevel reports a nonzero level for a position's column, this leaves
 * out three things: blocks with no exposed neighbor, fluids that have the same fluid above them,
 * and block entities. Each hook looks up the level from the position's x and z shifted right by 4.
 * The block and fluid hooks share one thread-local mutable position for their neighbor reads.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.StaticMapManager;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10889;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3610;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_776;
import net.minecraft.class_9810;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_9810.class)
public abstract class SectionCompilerMixin {
    /**
     * Each thread gets its own mutable position, so callers on different threads never overwrite
     * each other's coordinates. Within a thread it is reused for every neighbor read instead of
     * allocating a new one.
     */
    @Unique
    private static final ThreadLocal<class_2338.class_2339> MUTABLE_POS =
            ThreadLocal.withInitial(class_2338.class_2339::new);

    @Redirect(
            method = "method_60904",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_776;method_3355(Lnet/minecraft/class_2680;Lnet/minecraft/class_2338;Lnet/minecraft/class_1920;Lnet/minecraft/class_4587;Lnet/minecraft/class_4588;ZLjava/util/List;)V"
            )
    )
    private void tarkraft$farStaticBlockLod(
            class_776 instance,
            class_2680 blockState,
            class_2338 blockPos,
            class_1920 blockAndTintGetter,
            class_4587 poseStack,
            class_4588 vertexConsumer,
            boolean flag,
            List<class_10889> renderData
    ) {
        // x >> 4 and z >> 4 floor-divide by 16, so x = 35 gives 2 and x = -1 gives -1, which keeps
        // negative coordinates in the correct column.
        int lod = StaticMapManager.getStaticLodLevel(blockPos.method_10263() >> 4, blockPos.method_10260() >> 4);
        if (lod == 0) {
            instance.method_3355(blockState, blockPos, blockAndTintGetter, poseStack, vertexConsumer, flag, renderData);
            return;
        }
        // Level 1 drops a block only when method_26216 holds for its own state and no face
        // neighbor is exposed. Level 2 drops it on the neighbor test alone. Any other level,
        // including negative values or values above 2, falls through to the normal call.
        if (lod == 1 && blockState.method_26216() && noExposedNeighbor(blockAndTintGetter, blockPos)) {
            return;
        }
        if (lod == 2 && noExposedNeighbor(blockAndTintGetter, blockPos)) {
            return;
        }
        instance.method_3355(blockState, blockPos, blockAndTintGetter, poseStack, vertexConsumer, flag, renderData);
    }

    @Redirect(
            method = "method_60904",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_776;method_3352(Lnet/minecraft/class_2338;Lnet/minecraft/class_1920;Lnet/minecraft/class_4588;Lnet/minecraft/class_2680;Lnet/minecraft/class_3610;)V"
            )
    )
    private void tarkraft$farStaticLiquidLod(
            class_776 instance,
            class_2338 blockPos,
            class_1920 blockAndTintGetter,
            class_4588 vertexConsumer,
            class_2680 blockState,
            class_3610 fluidState
    ) {
        int lod = StaticMapManager.getStaticLodLevel(blockPos.method_10263() >> 4, blockPos.method_10260() >> 4);
        if (lod == 0) {
            instance.method_3352(blockPos, blockAndTintGetter, vertexConsumer, blockState, fluidState);
            return;
        }
        // For any nonzero level, negative included, the state one block above is read through the
        // shared position. The fluid is dropped when the fluid above is not method_15769 and has
        // the same method_15772 as this one. Otherwise it renders normally.
        class_2338.class_2339 mutable = MUTABLE_POS.get();
        mutable.method_10103(blockPos.method_10263(), blockPos.method_10264() + 1, blockPos.method_10260());
        class_3610 above = blockAndTintGetter.method_8320(mutable).method_26227();
        if (!above.method_15769() && above.method_15772() == fluidState.method_15772()) {
            return;
        }
        instance.method_3352(blockPos, blockAndTintGetter, vertexConsumer, blockState, fluidState);
    }

    @Inject(
            method = "method_60902",
            at = @At("HEAD"),
            cancellable = true
    )
    private void tarkraft$farStaticBlockEntityLod(class_9810.class_9811 results, class_2586 blockEntity, CallbackInfo ci) {
        // Cancelling at the head means the rest of method_60902 never runs for a block entity
        // whose column has level 1 or higher. Level 0 and negative levels leave it untouched.
        int lod = StaticMapManager.getStaticLodLevel(blockEntity.method_11016().method_10263() >> 4,
                blockEntity.method_11016().method_10260() >> 4);
        if (lod >= 1) {
            ci.cancel();
        }
    }

    @Unique
    private static boolean noExposedNeighbor(class_1920 region, class_2338 pos) {
        // Checks the six face neighbors in the order +x, -x, +y, -y, +z, -z and returns false at
        // the first exposed one, so it makes at most six reads. Each method_10103 call overwrites
        // the shared position, so no caller may rely on its value after this returns.
        class_2338.class_2339 mutable = MUTABLE_POS.get();
        int x = pos.method_10263();
        int y = pos.method_10264();
        int z = pos.method_10260();

        mutable.method_10103(x + 1, y, z);
        if (isExposed(region.method_8320(mutable))) {
            return false;
        }
        mutable.method_10103(x - 1, y, z);
        if (isExposed(region.method_8320(mutable))) {
            return false;
        }
        mutable.method_10103(x, y + 1, z);
        if (isExposed(region.method_8320(mutable))) {
            return false;
        }
        mutable.method_10103(x, y - 1, z);
        if (isExposed(region.method_8320(mutable))) {
            return false;
        }
        mutable.method_10103(x, y, z + 1);
        if (isExposed(region.method_8320(mutable))) {
            return false;
        }
        mutable.method_10103(x, y, z - 1);
        return !isExposed(region.method_8320(mutable));
    }

    @Unique
    private static boolean isExposed(class_2680 state) {
        // A neighbor hides a block only when method_26215 is false and method_26216 is true for
        // its state. Anything else counts as exposed.
        return state.method_26215() || !state.method_26216();
    }
}
