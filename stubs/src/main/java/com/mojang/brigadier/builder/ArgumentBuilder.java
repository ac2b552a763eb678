// Stand-in for the host (brigadier, the command library of the Minecraft client): only the members this mod calls.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import java.util.ArrayList;
import java.util.List;

/** One node of a command tree: a literal word or a typed argument, its children and what it runs. */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    public final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    public Command<S> command;

    protected abstract T getThis();

    /**
     * Children are kept in a list, so two children with one name both stay, where real brigadier
     * merges them.
     */
    public T then(ArgumentBuilder<S, ?> child) { children.add(child); return getThis(); }

    public T executes(Command<S> command) { this.command = command; return getThis(); }
}
