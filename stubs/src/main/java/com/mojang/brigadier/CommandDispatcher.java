// Stand-in for brigadier's CommandDispatcher: walks the registered tree word by word and runs the last node.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {

    private final ArgumentBuilder<S> root = new ArgumentBuilder<>("", null);

    public void register(ArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        ArgumentBuilder<S> node = root;
        Map<String, Object> arguments = new HashMap<>();
        for (String word : input.trim().split(" +")) {
            ArgumentBuilder<S> next = null;
            CommandSyntaxException error = new CommandSyntaxException("Unknown or incomplete command at '" + word + "'");
            // Children are tried in registration order and the first that parses wins; brigadier
            // prefers a matching literal and otherwise keeps the best of all parses.
            for (ArgumentBuilder<S> child : node.children) {
                // A node whose requirement fails is hidden from this source.
                if (!child.requirement.test(source)) continue;
                if (child.type == null) {
                    if (!child.name.equals(word)) continue;
                    next = child;
                    break;
                }
                try {
                    arguments.put(child.name, child.type.parse(word));
                    next = child;
                    break;
                } catch (CommandSyntaxException e) {
                    error = e;
                }
            }
            if (next == null) throw error;
            node = next;
        }
        if (node.command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.command.run(new CommandContext<>(source, arguments));
    }
}
