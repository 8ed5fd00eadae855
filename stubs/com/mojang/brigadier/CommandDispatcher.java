// Stand-in for Brigadier's dispatcher: literals, one greedy string argument, requirements and commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        // Duplicate names replace the earlier tree; Brigadier merges them.
        roots.put(command.getName(), command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        String[] first = input.split(" ", 2);
        ArgumentBuilder<S, ?> node = roots.get(first[0]);
        String rest = first.length > 1 ? first[1] : "";
        Map<String, Object> arguments = new HashMap<>();
        while (node != null && node.getRequirement().test(source)) {
            if (rest.isEmpty()) {
                if (node.getCommand() == null) {
                    break;
                }
                return node.getCommand().run(new CommandContext<>(source, arguments));
            }
            String[] split = rest.split(" ", 2);
            ArgumentBuilder<S, ?> next = null;
            // Children are tried in order, so an earlier greedy argument beats a matching literal;
            // Brigadier prefers the literal.
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                if (child.isLiteral() && child.getName().equals(split[0])) {
                    next = child;
                    rest = split.length > 1 ? split[1] : "";
                    break;
                }
                if (!child.isLiteral()) {
                    // A greedy string takes the rest of the input.
                    arguments.put(child.getName(), rest);
                    next = child;
                    rest = "";
                    break;
                }
            }
            node = next;
        }
        throw new CommandSyntaxException("Unknown or incomplete command: " + input);
    }
}
