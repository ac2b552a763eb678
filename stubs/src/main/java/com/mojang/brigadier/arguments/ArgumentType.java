// Stand-in for the host (brigadier, the command library of the Minecraft client): only the members this mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Takes a whole word, where the real type reads from a StringReader.
 */
public interface ArgumentType<T> { T parse(String word) throws CommandSyntaxException; }
