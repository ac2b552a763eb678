// Stand-in for the host (brigadier, the command library of the Minecraft client): only the members this mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Keeps the registered command trees and runs a typed line word by word through them. */
public class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) { roots.add(command); }

    public boolean hasCommand(String name) { return roots.stream().anyMatch(r -> r.literal.equals(name)); }

    public int execute(String input, S source) throws CommandSyntaxException {
        // Splits on whitespace only, so quoted strings are not held together as real brigadier
        // parses them.
        String[] words = input.trim().split("\\s+");
        Map<String, Object> args = new HashMap<>();
        List<? extends ArgumentBuilder<S, ?>> options = roots;
        ArgumentBuilder<S, ?> node = null;
        for (String word : words) {
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException refused = null;
            // Options are tried in registration order and the first that accepts the word wins,
            // with no backtracking; real brigadier prefers a matching literal over arguments.
            for (ArgumentBuilder<S, ?> o : options) {
                if (o instanceof LiteralArgumentBuilder<?> l && l.literal.equals(word)) { next = o; break; }
                if (o instanceof RequiredArgumentBuilder<?, ?> r) {
                    try { args.put(r.name, r.type.parse(word)); next = o; break; } catch (CommandSyntaxException e) { refused = e; }
                }
            }
            if (next == null) throw refused != null ? refused : new CommandSyntaxException("Unknown or incomplete command: " + input);
            node = next;
            options = next.children;
        }
        if (node == null || node.command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.command.run(new CommandContext<>(source, args));
    }
}
