// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** ModelTransformation: one class_804 per display context. */
public class class_809 {
    private final class_804[] transforms;
    public class_809(class_804 thirdLeft, class_804 thirdRight, class_804 firstLeft, class_804 firstRight,
                     class_804 head, class_804 gui, class_804 ground, class_804 fixed, class_804 shelf) {
        transforms = new class_804[] {thirdLeft, thirdRight, firstLeft, firstRight, head, gui, ground, fixed, shelf};
    }
}


