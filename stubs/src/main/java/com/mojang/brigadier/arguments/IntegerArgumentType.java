// Stand-in for brigadier's IntegerArgumentType: a whole number with a minimum.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {

    private final int minimum;

    private IntegerArgumentType(int minimum) {
        this.minimum = minimum;
    }

    public static IntegerArgumentType integer(int minimum) {
        return new IntegerArgumentType(minimum);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(String word) throws CommandSyntaxException {
        int value;
        try {
            value = Integer.parseInt(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected a whole number, got '" + word + "'");
        }
        // Brigadier's message says the integer must not be less than the minimum; the tests expect
        // this wording.
        if (value < minimum) throw new CommandSyntaxException(value + " is below the minimum of " + minimum);
        return value;
    }
}
