// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_1309 extends class_1297 {
    /** bodyYaw, lastBodyYaw, headYaw, lastHeadYaw */
    public float field_6283, field_6220, field_6241, field_6259;
    public class_1309() {}
    /** getHeadYaw: the head follows the yaw here */
    public float method_5791() { return method_36454(); }
    public class_1309(class_1937 world) { super(world); }
    /** getMainHandStack / getOffHandStack */
    public class_1799 method_6047() { return method_6118(class_1304.field_6173); }
    public class_1799 method_6079() { return method_6118(class_1304.field_6171); }
    /** getEquippedStack */
    public class_1799 method_6118(class_1304 slot) { return class_1799.field_8037; }
    /** tickMovement */
    public void method_6007() {}
    /** getMovementSpeed */
    public float method_6029() { return 0.1f; }
    /** isGliding */
    public boolean method_6128() { return false; }
    /** active hand: a plain field (main hand by default) */ public class_1268 activeHand = class_1268.field_5808;
    /** getActiveHand */ public class_1268 method_6058() { return activeHand; }
    /** getStackInHand */ public class_1799 method_5998(class_1268 hand) { return hand == class_1268.field_5808 ? method_6047() : method_6079(); }
    /** isSleeping: a plain field */ public boolean sleeping;
    public boolean method_6113() { return sleeping; }
    /** health: a plain field (full by default) */
    public float health = 20f;
    /** getHealth / getMaxHealth */
    public float method_6032() { return health; }
    public float method_6063() { return 20f; }
    /** isDead */

    public boolean method_29504() { return !method_5805(); }
    /** getStackInArm(arm): the right arm holds the main hand */
    public class_1799 method_61420(class_1306 arm) { return arm == class_1306.field_6183 ? method_6047() : method_6079(); }
    /** getMainArm: right */ public class_1306 method_6068() { return class_1306.field_6183; }
}
