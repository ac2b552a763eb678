// Stand-in for the host (brigadier, the command library of the Minecraft client): only the members this mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A float between its bounds; a word that is no float, or out of bounds, is refused. */
public final class FloatArgumentType implements ArgumentType<Float> {
    private final float min, max;

    private FloatArgumentType(float min, float max) { this.min = min; this.max = max; }

    public static FloatArgumentType floatArg() { return new FloatArgumentType(-Float.MAX_VALUE, Float.MAX_VALUE); }
    public static FloatArgumentType floatArg(float min) { return new FloatArgumentType(min, Float.MAX_VALUE); }
    public static FloatArgumentType floatArg(float min, float max) { return new FloatArgumentType(min, max); }

    public static float getFloat(CommandContext<?> context, String name) { return context.getArgument(name, Float.class); }

    @Override
    public Float parse(String word) throws CommandSyntaxException {
        float f;
        // Float.parseFloat also accepts words such as 1f, 1e3 or Infinity, which real brigadier's
        // reader refuses.
        try { f = Float.parseFloat(word); } catch (NumberFormatException e) { throw new CommandSyntaxException("Expected float, got '" + word + "'"); }
        if (f < min) throw new CommandSyntaxException("Float must not be less than " + min + ", found " + f);
        if (f > max) throw new CommandSyntaxException("Float must not be more than " + max + ", found " + f);
        return f;
    }
}
