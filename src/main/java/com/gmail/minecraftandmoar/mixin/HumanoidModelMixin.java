package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.EFTModMain;
import com.gmail.minecraftandmoar.LivingEntityRenderStateAccess;
import com.gmail.minecraftandmoar.StanceClient;
import com.gmail.minecraftandmoar.WeaponPose;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10034;
import net.minecraft.class_10055;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3532;
import net.minecraft.class_572;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Client-only. The three TAIL injections below run after the vanilla pose setup on the same parts,
 * so their edits stack on the vanilla pose and on each other.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_572.class)
public class HumanoidModelMixin {

   @Shadow @Final public class_630 field_27433; // left arm

   @Shadow @Final public class_630 field_3391; // body
   @Shadow @Final public class_630 field_3401; // right arm
   @Shadow @Final public class_630 field_3392; // right leg
   @Shadow @Final public class_630 field_3397; // left leg
   @Shadow @Final public class_630 field_3398; // head

   @Inject(method = "method_17087(Lnet/minecraft/class_10034;)V", at = @At("TAIL"))
   private void setupAnim(class_10034 renderState, CallbackInfo ci) {
      LivingEntityRenderStateAccess stateAccess = (LivingEntityRenderStateAccess) renderState;
      boolean isFirstPerson = stateAccess.eFTFabricMod$isCameraEntity();
      this.field_3398.field_3665 = true;
      this.field_27433.field_3665 = true;
      this.field_3401.field_3665 = true;
      this.field_3391.field_3665 = true;

      // When this avatar flag is set, every part stays visible and no first-person edits are made.
      if (renderState instanceof class_10055 avatarState && avatarState.field_53542) return;

      if (isFirstPerson) {
         this.field_3398.field_3665 = false;

         class_1799 main = renderState.field_63601;
         class_1799 off = renderState.field_63602;

         net.minecraft.class_746 eftPlayer = net.minecraft.class_310.method_1551().field_1724;
         if (eftPlayer != null) {
            // The update runs before HandInspect.blend is read below, so the inspect branch sees
            // this frame's value.
            com.gmail.minecraftandmoar.render.HandInspect.update(eftPlayer, renderState.method_75467());
         }

         // A rigged gun in either hand decides the arms. In inspection mode they are posed at the
         // sides; otherwise both are hidden.
         boolean gunFirstPerson = com.gmail.minecraftandmoar.render.HandInspect.isRiggedGun(main)
               || com.gmail.minecraftandmoar.render.HandInspect.isRiggedGun(off);

         if (gunFirstPerson && EFTModMain.inspectionMode) {
            eft$armsAtSides();
         } else if (gunFirstPerson) {
            this.field_27433.field_3665 = false;
            this.field_3401.field_3665 = false;
         } else if (com.gmail.minecraftandmoar.render.HandInspect.blend > 0f) {
            eft$inspectRaise(renderState);
         }
      }

      this.field_3391.field_3665 = true;
   }

   /**
    * Blends only the main-hand arm toward a raised pose by blend b: 0 keeps the vanilla pose and 1
    * gives the full target. Example with b = 0.5, current pitch 0, head pitch 0.5 and bw 0: the
    * target is -1.2 + 0.4 = -0.8, so the result is -0.4.
    */
   @Unique
   private void eft$inspectRaise(class_10034 renderState) {
      float b = com.gmail.minecraftandmoar.render.HandInspect.blend;

      // Head pitch is clamped to ±1 rad so an extreme look cannot swing the arm past that. The arm
      // follows 80% of it.
      float pitch = class_3532.method_15363(this.field_3398.field_3654, -1.0f, 1.0f);
      float yaw = this.field_3398.field_3675;
      float bw = class_3532.method_15374(renderState.field_53328 * 0.08f) * 0.025f;

      boolean mainRight = renderState.field_55303 == class_1306.field_6183;

      class_630 mainArm = mainRight ? this.field_3401 : this.field_27433;

      // The sign is mirrored for a left main hand so the arm always turns toward the body centre.
      float inward = mainRight ? -0.22f : 0.22f;
      mainArm.field_3654 = class_3532.method_16439(b, mainArm.field_3654,
            -1.2f + pitch * 0.8f + bw);
      mainArm.field_3675 = class_3532.method_16439(b, mainArm.field_3675,
            inward + yaw * 0.8f);
      mainArm.field_3674 = class_3532.method_16439(b, mainArm.field_3674, 0f);
   }

   @Unique
   private void eft$armsAtSides() {
      this.field_3401.field_3654 = 0.05f;
      this.field_3401.field_3675 = 0.0f;
      this.field_3401.field_3674 = 0.06f;

      this.field_27433.field_3654 = 0.05f;
      this.field_27433.field_3675 = 0.0f;
      this.field_27433.field_3674 = -0.06f;
   }

   @Inject(method = "method_17087(Lnet/minecraft/class_10034;)V", at = @At("TAIL"))
   private void eft$weaponPose(class_10034 renderState, CallbackInfo ci) {
      LivingEntityRenderStateAccess access = (LivingEntityRenderStateAccess) renderState;
      if (access.eFTFabricMod$isCameraEntity()) return;

      // Main-hand item: field_63601 holds the right hand, field_63602 the left.
      boolean mainRight = renderState.field_55303 == class_1306.field_6183;
      class_1799 stack = mainRight ? renderState.field_63601 : renderState.field_63602;
      if (stack == null) return;
      if (!stack.method_31574(class_1802.field_8184)) return;
      UUID id = access.eFTFabricMod$getEntityUuid();
      float ads = WeaponPose.ads(id);
      float low = WeaponPose.low(id);
      // Neither weight is active, so the vanilla pose is left untouched.
      if (ads <= 0f && low <= 0f) return;

      // A = firing arm (main hand), B = support arm (off hand).
      class_630 a = mainRight ? this.field_3401 : this.field_27433;
      class_630 b = mainRight ? this.field_27433 : this.field_3401;
      float sgn = mainRight ? -1f : 1f;        // toward the body centre

      // Aiming: lift both arms and turn them inward.
      a.field_3654 -= 0.12f * ads;
      b.field_3654 -= 0.12f * ads;
      a.field_3675 += sgn * 0.25f * ads;
      b.field_3675 += sgn * 0.10f * ads;

      // Lowered weapon: drop both arms and turn the firing arm inward.
      float k = low;
      float lowerPitch = 0.52f;
      // Positive pitch swings the arms down. At low = 1 both arms drop 0.52 rad.
      a.field_3654 += lowerPitch * k;
      b.field_3654 += lowerPitch * k;
      a.field_3675 += sgn * 0.10f * k;
   }


@Inject(method = "method_17087(Lnet/minecraft/class_10034;)V", at = @At("TAIL"))
private void eft$stancePose(class_10034 renderState, CallbackInfo ci) {
   LivingEntityRenderStateAccess access = (LivingEntityRenderStateAccess) renderState;
   final int STANCE_CROUCH = 1;
   final int STANCE_PRONE  = 2;

   byte stance  = access.eFTFabricMod$getStance();
   float lean   = access.eFTFabricMod$getLean();
   // Stance 2 with a prone amount of 0 falls through to the crouch and lean checks.
   if (stance == STANCE_PRONE && renderState.field_53403 > 0.0F) {
      this.eft$poseProne(renderState);
      return;
   } else
      // Crouch pose needs both the crouch stance and the vanilla sneaking flag.
      if (stance == STANCE_CROUCH && renderState.field_53410) {
         eft$poseCrouch(renderState);
      }

   // Lean body roll
   if (Math.abs(lean) > 0.001F) eft$poseLean(lean);

}

   /**
    * The crawl offsets scale with min(1, walk), so a prone player lying still shows no crawl
    * motion.
    */
   @Unique private void eft$poseProne(class_10034 renderState) {
   // Prone pose: arms reach overhead, legs splay, head pitch is clamped.
   // Everything is blended in by the prone amount.
   float k = renderState.field_53403;                // 0..1
   float walk = renderState.field_53451;
   float a = renderState.field_53450 * 0.6662F;      // like vanilla walk phase

   // Crawl motion (subtle, scaled by walk speed)
   float spread = (net.minecraft.class_3532.method_15362(a) * 0.30F) * Math.min(1.0F, walk);

   // field_3654 is X rotation in ModelPart; about -3.2 points the arms overhead.
   float armPitch = -3.20F;

   // Right arm (field_3401) and left arm (field_27433)
   this.field_3401.field_3654 = net.minecraft.class_3532.method_16439(k, this.field_3401.field_3654, armPitch + spread);
   this.field_3401.field_3675 = net.minecraft.class_3532.method_16439(k, this.field_3401.field_3675, 0.0F);
   this.field_3401.field_3674 = net.minecraft.class_3532.method_16439(k, this.field_3401.field_3674, 0.12F);

   this.field_27433.field_3654  = net.minecraft.class_3532.method_16439(k, this.field_27433.field_3654,  armPitch - spread);
   this.field_27433.field_3675  = net.minecraft.class_3532.method_16439(k, this.field_27433.field_3675,  0.0F);
   this.field_27433.field_3674  = net.minecraft.class_3532.method_16439(k, this.field_27433.field_3674, -0.4F);

   // Legs splay and shuffle with the crawl.
   float shuffle = (net.minecraft.class_3532.method_15374(a) * 0.12F) * Math.min(1.0F, walk);
   this.field_3392.field_3654 = net.minecraft.class_3532.method_16439(k, this.field_3392.field_3654, spread * 0.4F);
   this.field_3392.field_3675 = net.minecraft.class_3532.method_16439(k, this.field_3392.field_3675, 0.0F);
   this.field_3392.field_3674 = net.minecraft.class_3532.method_16439(k, this.field_3392.field_3674, 0.12F + shuffle);

   this.field_3397.field_3654  = net.minecraft.class_3532.method_16439(k, this.field_3397.field_3654, -spread * 0.4F);
   this.field_3397.field_3675  = net.minecraft.class_3532.method_16439(k, this.field_3397.field_3675, 0.0F);
   this.field_3397.field_3674 = net.minecraft.class_3532.method_16439(k, this.field_3397.field_3674, -0.12F + shuffle);


   // Head look pitch, clamped so the head stays in a plausible range.
   float headPitch = renderState.field_53448 * 0.0174532925F; // degrees -> radians
   // With headPitch 0 the target is -1.3. At 30° (0.524 rad) it is -1.3 + 0.314 = -0.986, kept
   // within -1.5..-0.6.
   float clamped = net.minecraft.class_3532.method_15363(-1.3f + headPitch * 0.6f, -1.5F, -0.60F);
   this.field_3398.field_3654 = net.minecraft.class_3532.method_16439(k, this.field_3398.field_3654, clamped);
   }

@Unique
private void eft$poseCrouch(class_10034 renderState) {
   // Crouch pose only while standing still: split the legs forward/back and
   // drop the whole model to match the shorter stance.
   float still = 1.0F - net.minecraft.class_3532.method_15363(renderState.field_53451 * 4.0F, 0.0F, 1.0F);
   if (still <= 0.0F) return;
   final float pivot = 0.60F;
   this.field_3392.field_3654 = net.minecraft.class_3532.method_16439(still, this.field_3392.field_3654, pivot);
   this.field_3397.field_3654 = net.minecraft.class_3532.method_16439(still, this.field_3397.field_3654, -pivot);

   final float shorten = 12.0F * (1.0F - net.minecraft.class_3532.method_15362(pivot)); // 12 * 0.175 ≈ 2.1
   float s = shorten * still;
   // +Y is DOWN in model space: move every part down by the same amount.
   this.field_3398.field_3656 += s;
   this.field_3391.field_3656 += s;
   this.field_3401.field_3656 += s;
   this.field_27433.field_3656 += s;
   this.field_3392.field_3656 += s;
   this.field_3397.field_3656 += s;
}

@Unique
private void eft$poseLean(float lean) {
   final float baseRad = StanceClient.LEAN_BODY_ROLL_RAD;
   float roll = -lean * baseRad;

   // Pivot at the hip
   float hipY = this.field_3392.field_3656; // +Y is DOWN in model space

   eft$rollAboutHip(this.field_3391,  roll, hipY, 1.0f); // body
   eft$rollAboutHip(this.field_3401,  roll, hipY, 1.0f); // right arm
   eft$rollAboutHip(this.field_27433, roll, hipY, 1.0f); // left arm
   // The head gets the full positional swing but only 60% of the tilt.
   eft$rollAboutHip(this.field_3398,  roll, hipY, 0.6f); // head (dampened)
}

@Unique
private static void eft$rollAboutHip(net.minecraft.class_630 part, float roll, float hipY, float rollScale) {
   float c = net.minecraft.class_3532.method_15362(roll);
   float s = net.minecraft.class_3532.method_15374(roll);

   // X/Y relative to the hip pivot.
   float x = part.field_3657;
   float y = part.field_3656 - hipY;

   part.field_3657 = x * c - y * s;
   part.field_3656 = hipY + (x * s + y * c);

   // Tilt the part itself by the scaled roll.
   part.field_3674 += roll * rollScale;
}
}
