/*
 * Runs after each matching method_4054 call on class_922 and goes through the players that
 * MuzzleLightHandler lists as hot, spawning a muzzle flare light for each one. The flare is at
 * full strength when no flare is active and at half strength otherwise. A player is dropped from
 * the list when they are missing or dead, when their LightState is gone, or when their firing has
 * ended. Each player's LightState timestamps and EFTModMain.isMuzzleFlareActive are shared with
 * other code.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.EFTModMain;
import com.gmail.minecraftandmoar.MuzzleLightHandler;

import java.util.Iterator;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10042;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_638;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_922.class)
public class PlayerMuzzleLightMixin {
    @Inject(method = "method_4054*", at = @At("TAIL"))
    private void onSubmit(class_10042 state, class_4587 poseStack, class_11659 submitNodeCollector, class_12075 cameraRenderState, CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        class_638 level = mc.field_1687;
        // Without a loaded level no player can be looked up, so the hook does nothing.
        if (level == null) return;

        // 步骤1：只取需要亮光的玩家
        Iterator<UUID> iter = MuzzleLightHandler.getHotPlayersUUIDs().iterator();

        while (iter.hasNext()) {
            UUID uuid = iter.next();
            class_1657 player = level.method_18470(uuid);
            if (player == null || !player.method_5805()) {
                iter.remove();
                continue;
            }

            // 步骤2：从表里拿状态
            MuzzleLightHandler.LightState ls = MuzzleLightHandler.getState(uuid);
            if (ls == null) { // 状态已清，移除
                iter.remove();
                continue;
            }

            // 步骤3：同频控制
            long now = System.currentTimeMillis();
            // Fire mode 0 is never throttled. With fireRateMs 100 and the last shot 60 ms ago, the
            // player is skipped this time and stays in the list.
            if (ls.fireMode != 0 && now - ls.lastShootTime < ls.fireRateMs) {
                continue; // 节流闪光，不改状态
            }
            // This is updated only when a flash spawns, so the throttle counts from the last flash
            // and not from the last frame.
            ls.lastShootTime = now;

            // 根据闪光是否已激活切换强度
            if (!EFTModMain.isMuzzleFlareActive) {
                EFTModMain.spawnMuzzleFlareLight(level, player, 1.0);
            } else {
                EFTModMain.spawnMuzzleFlareLight(level, player, 0.5);
            }
            // This is set after the spawn, so in one pass the first player gets 1.0 and later
            // players get 0.5 until other code clears the flag.
            EFTModMain.isMuzzleFlareActive = true;

            // 步骤4：结束判定
            if (ls.fireMode == 0 || now - ls.lastPacketTime > 52) {
                // If lastPacketTime is 60 ms old, then 60 > 52 and the player is dropped. At 40 ms
                // old the player stays for a later pass.
                iter.remove();
            }
            // 非零射击模式且包未超时则继续留在表里
        }
    }
}
