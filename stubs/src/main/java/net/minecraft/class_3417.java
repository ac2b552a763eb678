// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_3417 {
    /** UI_BUTTON_CLICK */
    public static final class_6880<class_3414> field_15015 = new class_6880.class_6883<>(class_3414.method_47908(class_2960.method_60655("minecraft", "ui.button.click")));
    /** the sound the mod plays on death (its vanilla id is not known to the stand-in, so it is named by the field) */
    public static final class_3414 field_14904 = class_3414.method_47908(class_2960.method_60655("minecraft", "field_14904"));
    /** the player's melee attack sounds (crit, knockback, nodamage, strong, sweep, weak) */ public static final class_3414 field_14706 = class_3414.method_47908(class_2960.method_60655("minecraft", "entity.player.attack.crit")), field_14840 = class_3414.method_47908(class_2960.method_60655("minecraft", "entity.player.attack.knockback")), field_14625 = class_3414.method_47908(class_2960.method_60655("minecraft", "entity.player.attack.nodamage")), field_15016 = class_3414.method_47908(class_2960.method_60655("minecraft", "entity.player.attack.strong")), field_14914 = class_3414.method_47908(class_2960.method_60655("minecraft", "entity.player.attack.sweep")), field_14999 = class_3414.method_47908(class_2960.method_60655("minecraft", "entity.player.attack.weak"));
    /** the block sound the mod plays for a grenade bounce (its vanilla id is not known to the stand-in, so it is named by the field) */
    public static final class_3414 field_24062 = class_3414.method_47908(class_2960.method_60655("minecraft", "field_24062"));
}
