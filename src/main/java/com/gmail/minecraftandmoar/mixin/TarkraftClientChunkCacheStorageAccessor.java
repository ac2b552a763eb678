/*
 * Mixin accessor and invokers on class_631.class_3681. tarkraft$getChunks returns its
 * AtomicReferenceArray of class_2818. The three invokers call method_16027, method_16034 and
 * method_16031 on a cast instance, with chunk coordinates or an index and a chunk.
 */
package com.gmail.minecraftandmoar.mixin;

import java.util.concurrent.atomic.AtomicReferenceArray;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2818;
import net.minecraft.class_631;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Environment(EnvType.CLIENT)
@Mixin(class_631.class_3681.class)
public interface TarkraftClientChunkCacheStorageAccessor {
	@Accessor("field_16251")
	AtomicReferenceArray<class_2818> tarkraft$getChunks();

	@Invoker("method_16027")
	int tarkraft$getIndex(int chunkX, int chunkZ);

	@Invoker("method_16034")
	boolean tarkraft$inRange(int chunkX, int chunkZ);

	@Invoker("method_16031")
	void tarkraft$replace(int index, class_2818 chunk);
}
