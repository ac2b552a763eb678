// Stand-in for the host (brigadier, the command library of the Minecraft client): only the members this mod calls.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    public final String name;
    public final ArgumentType<T> type;

    private RequiredArgumentBuilder(String name, ArgumentType<T> type) { this.name = name; this.type = type; }

    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) { return new RequiredArgumentBuilder<>(name, type); }

    @Override protected RequiredArgumentBuilder<S, T> getThis() { return this; }
}
