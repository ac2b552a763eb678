/*
 * Hooks into both ends of the tick method of class_746. At the head, it asks the EFTModMain
 * instance to play sounds. At the tail, it applies one recoil kick to the player's pitch. Both
 * steps read static state in EFTModMain, where isShooting acts as a one-shot flag that this mixin
 * clears once it has been used.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.EFTModMain;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_746.class)
public class RecoilAnimation {

    //后坐力移动视角（修改俯仰角度）

    @Inject(at = @At("TAIL"), method = "tick")
    private void applyRecoil(CallbackInfo info) {
        // The player is read from the client singleton, not from the mixed-in object, so both
        // hooks skip when no player is set.
        class_1657 player = class_310.method_1551().field_1724;
        if (player != null) {
            class_1799 heldItemStack = player.method_5998(player.method_6058()); // 获取玩家当前手持的物品堆栈
            if (EFTModMain.isGun(heldItemStack)) {
                // The flag is cleared only while a gun is held. If the player switches away while
                // the flag is set, it stays true until a gun is held again. Each consumed flag
                // raises the pitch value once by recoil; for example, a pitch of 10 with a recoil
                // of 2 becomes 12.
                if (EFTModMain.isShooting) {
                    // 清除射击标记
                    EFTModMain.isShooting = false;
                    // 按后坐力抬高俯仰角
                    player.method_36457(player.method_36455() + EFTModMain.recoil );
                }
            }
        }
    }

    //播放声音
    @Inject(at = @At("HEAD"), method = "tick")
    private void playSounds(CallbackInfo info) {
        // This hook runs at the head of tick, so sounds play before the recoil step at the tail of
        // the same tick.
        class_310 client = class_310.method_1551();
        class_1657 player = client.field_1724;
        if (player != null) {
            EFTModMain.getInstance().playSounds();
        }
    }
}
